/*
 * Holds the fixed list of four home-screen feature entries, each with an icon drawable, a title
 * and a description, in the order shown.
 */
package app.ui;

import com.brarobex.R;

import java.util.List;

public abstract class HomeFeatures {
    /**
     * Built once when the class loads and shared by every reader.
     */
    public static final List<StepItem> FEATURES = e0.n_2.w(new StepItem[]{
            new StepItem(R.drawable.ic_home_live, "Live", "Watch the cameras as they record, on this screen or from your phone."),
            new StepItem(R.drawable.ic_home_folder, "Clips and events", "Recordings lists every drive clip and Surveillance every event, by day, to play or delete."),
            new StepItem(R.drawable.ic_home_phone, "Strike Connect", "The Strike app for iPhone and Android. Pair it in Online to watch the cameras live and hear about events from anywhere."),
            new StepItem(R.drawable.ic_home_report, "Model report", "If something does not work on your car, make a model report in Settings and send it to us.")});
}
