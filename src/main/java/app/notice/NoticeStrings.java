/*
 * Supplies the localized text for each NoticeType in the language chosen in settings.
 * currentLanguage reads ui.language and replaces any tag outside SUPPORTED_LANGUAGES with "en".
 * label then picks that language's list from LOCALIZED_LABELS and indexes it with the notice
 * type's ordinal. The tables are therefore tied to the enum: each list must hold one string per
 * constant, in declaration order, and the same position must mean the same constant in every
 * language.
 */
package app.notice;

import app.device.SettingsStore;

import java.util.List;
import java.util.Map;

import static java.util.Map.entry;

/**
 * Per-notice-type text localized across the app language set:
 * id, ms, cs, da, de, en, es, fr, it, hu, nl, nb, pl, pt-BR, ro, fi, sv, vi, tr,
 * el, ru, uk, he, ar, th, ja, ko, zh-Hans.
 *
 * Order per language follows {@link NoticeType}: Person, Vehicle, Deterrent, Recording.
 * The active language is resolved from the ui.language setting; English is the fallback.
 */
public final class NoticeStrings {

    /** Every language the UI ships in, with its BCP-47 tag (also the settings value). */
    public static final List<String> SUPPORTED_LANGUAGES = List.of(
            "id","ms","cs","da","de","en","es","fr","it","hu","nl","nb","pl","pt-BR",
            "ro","fi","sv","vi","tr","el","ru","uk","he","ar","th","ja","ko","zh-Hans");

    /**
     * Keyed by the same tags as SUPPORTED_LANGUAGES, each value is an immutable list indexed by
     * NoticeType ordinal; for example VEHICLE has ordinal 1, so "de" yields "Fahrzeug" and "en"
     * yields "Vehicle". Map.ofEntries throws during class initialization if a tag is repeated.
     * Adding a NoticeType constant without extending every list makes label throw
     * IndexOutOfBoundsException for that constant.
     */
    public static final Map<String, List<String>> LOCALIZED_LABELS = Map.ofEntries(
            entry("id", List.of("Orang", "Kendaraan", "Anda sedang direkam.", "Perekaman berlangsung")),
            entry("ms", List.of("Orang", "Kenderaan", "Anda sedang dirakam.", "Sedang merakam")),
            entry("cs", List.of("Osoba", "Vozidlo", "Jste nat\u00e1\u010deni.", "Prob\u00edh\u00e1 nahr\u00e1v\u00e1n\u00ed")),
            entry("da", List.of("Person", "K\u00f8ret\u00f8j", "Du bliver filmet.", "Optagelse i gang")),
            entry("de", List.of("Person", "Fahrzeug", "Sie werden gefilmt.", "Aufnahme l\u00e4uft")),
            entry("en", List.of("Person", "Vehicle", "You are being recorded.", "Recording in progress")),
            entry("es", List.of("Persona", "Veh\u00edculo", "Se le est\u00e1 grabando.", "Grabaci\u00f3n en curso")),
            entry("fr", List.of("Personne", "V\u00e9hicule", "Vous \u00eates film\u00e9.", "Enregistrement en cours")),
            entry("it", List.of("Persona", "Veicolo", "La stiamo filmando.", "Registrazione in corso")),
            entry("hu", List.of("Szem\u00e9ly", "J\u00e1rm\u0171", "\u00d6nr\u0151l felv\u00e9tel k\u00e9sz\u00fcl.", "Felv\u00e9tel folyamatban")),
            entry("nl", List.of("Persoon", "Voertuig", "U wordt gefilmd.", "Opname bezig")),
            entry("nb", List.of("Person", "Kj\u00f8ret\u00f8y", "Du blir filmet.", "Opptak p\u00e5g\u00e5r")),
            entry("pl", List.of("Osoba", "Pojazd", "S\u0105 Pa\u0144stwo nagrywani.", "Trwa nagrywanie")),
            entry("pt-BR", List.of("Pessoa", "Ve\u00edculo", "Voc\u00ea est\u00e1 sendo filmado.", "Grava\u00e7\u00e3o em andamento")),
            entry("ro", List.of("Persoan\u0103", "Vehicul", "Sunte\u021bi filmat.", "\u00cenregistrare \u00een curs")),
            entry("fi", List.of("Henkil\u00f6", "Ajoneuvo", "Teit\u00e4 kuvataan.", "Tallennus k\u00e4ynniss\u00e4")),
            entry("sv", List.of("Person", "Fordon", "Du filmas.", "Inspelning p\u00e5g\u00e5r")),
            entry("vi", List.of("Ng\u01b0\u1eddi", "Ph\u01b0\u01a1ng ti\u1ec7n", "Qu\u00fd v\u1ecb \u0111ang \u0111\u01b0\u1ee3c ghi h\u00ecnh.", "\u0110ang ghi h\u00ecnh")),
            entry("tr", List.of("Ki\u015fi", "Ara\u00e7", "Kay\u0131t alt\u0131ndas\u0131n\u0131z.", "Kay\u0131t s\u00fcr\u00fcyor")),
            entry("el", List.of("\u0386\u03c4\u03bf\u03bc\u03bf", "\u038c\u03c7\u03b7\u03bc\u03b1", "\u0392\u03b9\u03bd\u03c4\u03b5\u03bf\u03c3\u03ba\u03bf\u03c0\u03b5\u03af\u03c3\u03c4\u03b5.", "\u0395\u03b3\u03b3\u03c1\u03b1\u03c6\u03ae \u03c3\u03b5 \u03b5\u03be\u03ad\u03bb\u03b9\u03be\u03b7")),
            entry("ru", List.of("\u0427\u0435\u043b\u043e\u0432\u0435\u043a", "\u0422\u0440\u0430\u043d\u0441\u043f\u043e\u0440\u0442", "\u0412\u0430\u0441 \u0441\u043d\u0438\u043c\u0430\u044e\u0442 \u043d\u0430 \u0432\u0438\u0434\u0435\u043e.", "\u0418\u0434\u0451\u0442 \u0437\u0430\u043f\u0438\u0441\u044c")),
            entry("uk", List.of("\u041b\u044e\u0434\u0438\u043d\u0430", "\u0422\u0440\u0430\u043d\u0441\u043f\u043e\u0440\u0442", "\u0412\u0430\u0441 \u0437\u043d\u0456\u043c\u0430\u044e\u0442\u044c \u043d\u0430 \u0432\u0456\u0434\u0435\u043e.", "\u0422\u0440\u0438\u0432\u0430\u0454 \u0437\u0430\u043f\u0438\u0441")),
            entry("he", List.of("\u05d0\u05d3\u05dd", "\u05e8\u05db\u05d1", "\u05d0\u05ea\u05dd \u05de\u05e6\u05d5\u05dc\u05de\u05d9\u05dd.", "\u05d4\u05e7\u05dc\u05d8\u05d4 \u05de\u05ea\u05d1\u05e6\u05e2\u05ea")),
            entry("ar", List.of("\u0634\u062e\u0635", "\u0645\u0631\u0643\u0628\u0629", "\u064a\u062a\u0645 \u062a\u0635\u0648\u064a\u0631\u0643\u0645.", "\u0627\u0644\u062a\u0633\u062c\u064a\u0644 \u062c\u0627\u0631\u064d")),
            entry("th", List.of("\u0e04\u0e19", "\u0e22\u0e32\u0e19\u0e1e\u0e32\u0e2b\u0e19\u0e30", "\u0e17\u0e48\u0e32\u0e19\u0e01\u0e33\u0e25\u0e31\u0e07\u0e16\u0e39\u0e01\u0e1a\u0e31\u0e19\u0e17\u0e36\u0e01\u0e20\u0e32\u0e1e", "\u0e01\u0e33\u0e25\u0e31\u0e07\u0e1a\u0e31\u0e19\u0e17\u0e36\u0e01")),
            entry("ja", List.of("\u4eba", "\u8eca\u4e21", "\u3042\u306a\u305f\u306e\u59ff\u306f\u9332\u753b\u3055\u308c\u3066\u3044\u307e\u3059\u3002", "\u9332\u753b\u4e2d")),
            entry("ko", List.of("\uc0ac\ub78c", "\ucc28\ub7c9", "\uc9c0\uae08 \ub179\ud654\ub418\uace0 \uc788\uc2b5\ub2c8\ub2e4.", "\ub179\ud654 \uc911")),
            entry("zh-Hans", List.of("\u884c\u4eba", "\u8f66\u8f86", "\u60a8\u6b63\u5728\u88ab\u5f55\u50cf\u3002", "\u6b63\u5728\u5f55\u50cf")));

    /** The notice types in label order. */
    public static final List<NoticeType> entries = List.of(NoticeType.values());

    /** True iff {@code language} is one of SUPPORTED_LANGUAGES. */
    public static boolean isSupportedLanguage(String language) {
        // Exact, case-sensitive match against the tag list, so "pt-br" or "zh-hans" is not
        // supported even though "pt-BR" and "zh-Hans" are.
        return SUPPORTED_LANGUAGES.contains(language);
    }

    /** The active language tag from the ui.language setting; unsupported values fall back to "en". */
    public static String currentLanguage() {
        String stored = SettingsStore.getString("ui.language", "en");
        // Any stored value that is not an exact supported tag, such as "EN" or "fr-CA", is
        // replaced by "en", so callers only ever receive a tag from SUPPORTED_LANGUAGES.
        return isSupportedLanguage(stored) ? stored : "en";
    }

    /** Localized text for a notice type in the active language. */
    public static String label(NoticeType type) {
        // The language is read from settings on every call, so a change to ui.language takes
        // effect for the next label with no cached value to reset.
        String lang = currentLanguage();
        List<String> labels = LOCALIZED_LABELS.get(lang);
        // Covers a supported tag that has no LOCALIZED_LABELS entry: the English list is used
        // instead, so for instance DETERRENT (ordinal 2) becomes "You are being recorded.".
        if (labels == null) labels = LOCALIZED_LABELS.get("en");
        // The ordinal picks the position in the list: PERSON 0, VEHICLE 1, DETERRENT 2, RECORDING
        // 3; so "fr" with RECORDING returns "Enregistrement en cours".
        return labels.get(type.ordinal());
    }
}
