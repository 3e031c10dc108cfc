// Another user's media provider, reached across users: the provider binder and its hidden
// IContentProvider methods, called by reflection with the client's attribution source.
package app.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import java.lang.reflect.Method;

public final class ProviderHandle {
    public final Object target;
    public final Object attributionSource;
    public final Method queryMethod;
    public final Method insertMethod;
    public final Method updateMethod;
    public final Method deleteMethod;
    public final Method openFileMethod;

    public ProviderHandle(Object target, Object attributionSource) throws ReflectiveOperationException {
        this.target = target;
        this.attributionSource = attributionSource;
        Class provider = Class.forName("android.content.IContentProvider");
        Class source = Class.forName("android.content.AttributionSource");
        Class cancellation = Class.forName("android.os.ICancellationSignal");
        this.queryMethod = provider.getMethod("query", source, Uri.class, String[].class, Bundle.class, cancellation);
        this.insertMethod = provider.getMethod("insert", source, Uri.class, ContentValues.class, Bundle.class);
        this.updateMethod = provider.getMethod("update", source, Uri.class, ContentValues.class, Bundle.class);
        this.deleteMethod = provider.getMethod("delete", source, Uri.class, Bundle.class);
        this.openFileMethod = provider.getMethod("openFile", source, Uri.class, String.class, cancellation);
    }

    public final int delete(Uri uri, String selection, String[] selectionArgs) throws ReflectiveOperationException {
        Bundle extras = ContentResolver.createSqlQueryBundle(selection, selectionArgs);
        return (Integer) deleteMethod.invoke(target, attributionSource, uri, extras);
    }

    public final int update(Uri uri, ContentValues values) throws ReflectiveOperationException {
        return (Integer) updateMethod.invoke(target, attributionSource, uri, values, null);
    }

    public final ParcelFileDescriptor openFile(Uri uri, String mode) throws ReflectiveOperationException {
        return (ParcelFileDescriptor) openFileMethod.invoke(target, attributionSource, uri, mode, null);
    }
}
