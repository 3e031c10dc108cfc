/*
 * Connection problems shown on the error card, each with three English texts: a title, an
 * explanation and advice. ErrorCard.bind passes each text to Localizer.translate, which looks the
 * English text up as its key and shows it unchanged when no entry matches. Editing the wording
 * here therefore also breaks the link to any translation stored under the old text.
 */
package app.ui;

public enum ConnectionIssue {
    NOT_ALLOWED("Strike is not allowed to connect", "ADB is on, but it did not let Strike in. Most often the Allow USB debugging prompt was dismissed.", "Tap Try again. When the prompt appears, tick Always allow from this computer, then tap Allow."),
    RESTORE_OFF("ADB is off", "Restore ADB after a restart is turned off in Strike's settings, so Strike leaves ADB off when the car switches it off.", "Switch on USB debugging in the car's developer options. Once Strike connects, turn Restore ADB after a restart back on in Settings."),
    DEBUGGING_OFF("USB debugging is off", "Strike can only switch USB debugging back on after it has connected once.", "Switch on USB debugging in the car's developer options, then tap Try again."),
    DEBUGGING_REFUSED("The car switched USB debugging off", "Strike tried to switch it back on, but it is still off.", "Tap Try again. If it stays off, switch on USB debugging in the car's developer options."),
    /**
     * ADB_STOPPED, ADB_RESTARTING and ADB_STOPPED_BY_HAND have the same title and explanation and
     * differ only in advice, so the card looks the same apart from its last line.
     */
    ADB_STOPPED("The car stopped ADB", "USB debugging is still on, but ADB itself has stopped.", "Tap Try again. Strike switches USB debugging off and on to restart ADB."),
    ADB_RESTARTING("The car stopped ADB", "USB debugging is still on, but ADB itself has stopped.", "Strike restarts ADB by itself once the car has been on for about 90 seconds."),
    ADB_STOPPED_BY_HAND("The car stopped ADB", "USB debugging is still on, but ADB itself has stopped.", "Switch USB debugging off and on in the car's developer options, then tap Try again."),
    /**
     * NEEDS_WIFI, WIRELESS and NOT_LISTENING_BY_HAND likewise share their title and explanation
     * and differ only in advice, depending on whether Wi-Fi is present or a manual restart is
     * needed.
     */
    NEEDS_WIFI("ADB is not listening for Strike", "ADB is running, but not on the network port Strike uses. Only wireless debugging can bring it back, and that needs Wi-Fi.", "Connect the car to Wi-Fi, a phone hotspot works, then tap Try again."),
    WIRELESS("ADB is not listening for Strike", "ADB is running, but not on the network port Strike uses. Only wireless debugging can bring it back, and that needs Wi-Fi.", "The car is on Wi-Fi. Tap Try again and Strike switches on wireless debugging."),
    NOT_LISTENING_BY_HAND("ADB is not listening for Strike", "ADB is running, but not on the network port Strike uses. Only wireless debugging can bring it back, and that needs Wi-Fi.", "Switch USB debugging off and on in the car's developer options, then tap Try again."),
    UNREACHABLE("Strike cannot reach ADB", "ADB is not answering, and Android does not say why.", "Check that USB debugging is on in the car's developer options, then tap Try again."),
    RECORDER("The recorder is not answering", "Strike is connected, but its recorder has stopped, so nothing is being recorded.", "Tap Try again to restart it.");

    /**
     * Shown as the card's title; the explanation fills the body and the advice fills the hint.
     */
    public final String title;
    public final String explanation;
    public final String advice;

    ConnectionIssue(String str, String str2, String str3) {
        this.title = str;
        this.explanation = str2;
        this.advice = str3;
    }
}
