package app.pin;

/** The form of a car-screen PIN: 4 to 8 digits. */
public abstract class PinFormat {
    public static boolean isValid(String pin) {
        if (pin == null || pin.length() < 4 || pin.length() > 8) {
            return false;
        }
        for (int i = 0; i < pin.length(); i++) {
            char c = pin.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
