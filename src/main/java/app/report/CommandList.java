/*
 * Removes personal data from text in a fixed sequence. Emails become "-", MAC addresses, SSIDs,
 * device names and secrets are rewritten through numbered ReportMapper replacements, and phone
 * numbers become "#".
 */
package app.report;

import app.call.Mapper;
import app.functions.FunctionReferenceImpl;
import app.functions.Intrinsics;

public final class CommandList extends FunctionReferenceImpl implements Mapper {
    public static final CommandList scrubber = new CommandList(1, RedactionRules.class, "phoneLinkScrubbed", "phoneLinkScrubbed(Ljava/lang/String;)Ljava/lang/String;", 1);

    public CommandList(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object apply2(Object input) {
        String text = (String) input;
        Intrinsics.checkNotNullParameter(text, "p0");
        // Each pattern runs on the previous step's result, so a later pattern sees only the text
        // that the earlier ones left unchanged.
        String afterEmails = RedactionRules.emailPattern.replace(text, "-");
        String afterMacs = RedactionRules.macPattern.replaceWith(afterEmails, new ReportMapper(12));
        String afterSsids = RedactionRules.ssidPattern.replaceWith(afterMacs, new ReportMapper(13));
        String afterDeviceNames = RedactionRules.deviceNamePattern.replaceWith(afterSsids, new ReportMapper(14));
        String afterSecrets = RedactionRules.secretPattern.replaceWith(afterDeviceNames, new ReportMapper(15));
        return RedactionRules.phonePattern.replace(afterSecrets, "#");
    }
}
