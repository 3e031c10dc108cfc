package com.brarobex;

import static org.robolectric.Shadows.shadowOf;

import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.android.apksig.ApkVerifier;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowSigningInfo;

import app.device2.Paths;
import stubs.release.ReleaseHost;

/**
 * The host's part of the self-update, for the start command and the tests: the release host stand-in runs and the
 * update.releaseUrl setting points at it; the installed app is signed with the stand-ins' key, as the stand-in signs
 * its releases; and the package manager reads an APK's signers, which Robolectric's cannot (its signing info reports
 * none, and Android's v2 verifier needs Android's own runtime), with apksig's verifier.
 */
public final class UpdateHost {
    private UpdateHost() {
    }

    /** Starts the release host with release tag published and points the setting at it, before the app starts. */
    public static void start(String tag, int versionCode) throws Exception {
        File settings = new File(Paths.configFile);
        settings.getParentFile().mkdirs();
        JSONObject values = settings.isFile() ? new JSONObject(new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
        Files.write(settings.toPath(), values.put("update.releaseUrl", ReleaseHost.RELEASES_URL).toString().getBytes(StandardCharsets.UTF_8));
        ReleaseHost.publish(tag, versionCode, null);
        ReleaseHost.start();
    }

    public static void signInstalledApp(Context app) throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signingInfo =
                signingInfo(List.of(ReleaseHost.signingKey().getCertificate()));
    }

    static SigningInfo signingInfo(List<? extends Certificate> certificates) throws Exception {
        Signature[] signatures = new Signature[certificates.size()];
        for (int i = 0; i < signatures.length; i++) {
            signatures[i] = new Signature(certificates.get(i).getEncoded());
        }
        SigningInfo info = new SigningInfo();
        ((ShadowSigningInfo) Shadow.extract(info)).setSignatures(signatures);
        return info;
    }

    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class ArchiveSigners extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected PackageInfo getPackageArchiveInfo(String path, int flags) {
            int signing = PackageManager.GET_SIGNATURES | PackageManager.GET_SIGNING_CERTIFICATES;
            PackageInfo info = super.getPackageArchiveInfo(path, flags & ~signing);
            if (info == null || (flags & signing) == 0) {
                return info;
            }
            try {
                ApkVerifier.Result result = new ApkVerifier.Builder(new File(path)).build().verify();
                // An APK whose signature does not hold is one Android cannot read.
                if (!result.isVerified()) {
                    return null;
                }
                info.signingInfo = signingInfo(result.getSignerCertificates());
                return info;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
