// One line of the card summary: a card's label and whether the check it names holds.
package app.device2;

public final class CardStatus {
    public final String tag;
    public final boolean flag;

    public CardStatus(String tag, boolean flag) {
        this.tag = tag;
        this.flag = flag;
    }
}
