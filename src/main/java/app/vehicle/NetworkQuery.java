// One way of asking the DiLink 5 network stack a yes-or-no question, for LayerController.callNetwork; null when
// this way cannot tell.
package app.vehicle;

public interface NetworkQuery {
    Boolean ask();
}
