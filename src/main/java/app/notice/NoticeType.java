package app.notice;

/** Notice categories; the ordinal indexes the localized labels in {@link NoticeStrings}. */
public enum NoticeType {
    /**
     * Constant order is load-bearing: reordering shifts ordinals and mislabels every language's
     * list.
     */
    PERSON, VEHICLE, DETERRENT, RECORDING
}
