// The native home screen's views: the navigation (sidebar, or a bottom bar on narrow screens), the dashboard cards
// that HomeScreen.render fills from the status, the menu overlay, the loading card of a page that is opening, and
// the layer that dialogs, the setup guide and the connection card go on. HomeScreen builds one per theme, language
// and size, and drops it on a rebuild.
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarobex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;

public final class PageViews {
    public final ViewFactory kit;
    public final ThemeColors palette;
    public final Localizer strings;
    public final boolean collapsedSidebar;
    public final HomeScreen home;
    public final Context context;
    public final FrameLayout root;
    public final FrameLayout overlayHost;
    public final ScrollView scroll;
    public final View overlay;
    public final List<NavTab> tabs = new ArrayList<>();
    public final LinearLayout navigation;
    public final LinearLayout main;
    public final LinearLayout lockCard;
    public final LinearLayout cards;
    public final LinearLayout loadingCard;
    public final TextView loadingTitle;
    public final TextView loadingProblem;
    public final TextView loadingRetry;
    public final LinearLayout autostartCard;
    public final TextView autostartButton;
    public final LinearLayout basicReportCard;
    public final TextView basicReportButton;
    public final TextView vehicleState;
    public final Stat soc;
    public final Stat fuel;
    public final Stat range;
    public final Stat kwh;
    public final Meter socMeter;
    public final Meter fuelMeter;
    public final TextView clipsToday;
    public final Meter usedMeter;
    public final TextView usedSub;
    public final TextView clipCount;
    public final TextView eventCount;
    public final FrameLayout picture;
    public final ImageView pictureImage;
    public final TextView pictureState;
    public final TextView caption;
    public final View captionPlaceholder;
    public final TextView daemonCount;
    public final List<View> serviceDots = new ArrayList<>();
    public final LinearLayout updateRow;
    public final TextView updateValue;
    public String latestPath = "/surveillance";
    public boolean locked;
    public boolean webMode;
    public float dismissY;

    public PageViews(ViewFactory kit, Localizer strings, boolean collapsedSidebar, HomeScreen home) {
        this.kit = kit;
        this.palette = kit.theme;
        this.strings = strings;
        this.collapsedSidebar = collapsedSidebar;
        this.home = home;
        this.context = kit.context;
        root = new FrameLayout(context);
        root.setLayoutDirection(kit.mirrored ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

        // Narrow screens put the navigation under the content, wider ones beside it.
        LinearLayout frame = new LinearLayout(context);
        frame.setOrientation(kit.narrow ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        root.addView(frame, new FrameLayout.LayoutParams(-1, -1));
        navigation = kit.narrow ? buildBottomBar() : buildSidebar();

        main = kit.createColumn();
        main.setBackgroundColor(palette.background);
        main.addView(buildTopBar(), ViewFactory.createWeightedParams(kit, -1, kit.toPx(64f)));
        loadingCard = kit.createColumn();
        loadingTitle = label(18f, 600, 0, null);
        loadingProblem = label(15f, 0, palette.borderColor, null);
        loadingRetry = button("Try again", true);
        buildLoadingCard();
        main.addView(loadingCard, margins(ViewFactory.createWeightedParams(kit, -1, -2), 0));
        lockCard = kit.createColumn();
        buildLockCard();
        main.addView(lockCard, margins(ViewFactory.createWeightedParams(kit, -1, -2), 0));

        scroll = new ScrollView(context);
        scroll.setFillViewport(true);
        cards = kit.createColumn();
        cards.setPadding(kit.paddingLarge, 0, kit.paddingLarge, kit.paddingLarge);
        scroll.addView(cards, new FrameLayout.LayoutParams(-1, -2));
        main.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1f));

        autostartCard = card();
        autostartButton = button("Open the autostart list", true);
        buildAutostartCard();
        basicReportCard = card();
        basicReportButton = button("Make a basic report", true);
        buildBasicReportCard();

        LinearLayout vehicle = card();
        addCardHeader(vehicle, R.drawable.ic_home_dashboard, "Vehicle", null);
        vehicleState = label(14f, 0, palette.borderColor, "\u2014");
        vehicle.addView(vehicleState, ViewFactory.createWeightedParams(kit, -1, -2));
        soc = stat(vehicle, "Charge", true);
        socMeter = meter(vehicle);
        fuel = stat(vehicle, "Fuel", true);
        fuelMeter = meter(vehicle);
        range = stat(vehicle, "Range", true);
        kwh = stat(vehicle, "Battery", false);
        cards.addView(vehicle, margins(ViewFactory.createWeightedParams(kit, -1, -2), 16f));

        LinearLayout storage = card();
        addCardHeader(storage, R.drawable.ic_home_recordings, "Recordings", new ActionClick(new ActionTask2(this, 3), 0));
        clipsToday = value(storage, "Today");
        usedMeter = meter(storage);
        usedSub = label(14f, 0, palette.borderColor, "\u2014");
        storage.addView(usedSub, margins(ViewFactory.createWeightedParams(kit, -1, -2), 8f));
        clipCount = value(storage, "Clips");
        cards.addView(storage, margins(ViewFactory.createWeightedParams(kit, -1, -2), 16f));

        LinearLayout events = card();
        addCardHeader(events, R.drawable.ic_home_surveillance, "Surveillance", new ActionClick(new ActionTask2(this, 4), 1));
        eventCount = value(events, "Events");
        picture = new AspectRatioFrameLayout(context);
        picture.setBackground(ViewFactory.createRoundedBackground(kit, palette.subtitleText, 0f, null, 6));
        picture.setOutlineProvider(new RoundOutlineProvider(kit.cornerRadius));
        picture.setClipToOutline(true);
        pictureImage = new ImageView(context);
        pictureImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        picture.addView(pictureImage, new FrameLayout.LayoutParams(-1, -1));
        pictureState = label(14f, 0, palette.borderColor, null);
        pictureState.setGravity(Gravity.CENTER);
        picture.addView(pictureState, new FrameLayout.LayoutParams(-1, -1));
        picture.setOnClickListener(new NavClickListener(this, 4));
        picture.setVisibility(View.GONE);
        events.addView(picture, margins(ViewFactory.createWeightedParams(kit, -1, -2), 12f));
        caption = label(14f, 0, palette.borderColor, null);
        caption.setOnClickListener(new NavClickListener(this, 4));
        caption.setVisibility(View.GONE);
        events.addView(caption, margins(ViewFactory.createWeightedParams(kit, -1, -2), 8f));
        captionPlaceholder = new View(context);
        captionPlaceholder.setBackground(ViewFactory.createRoundedBackground(kit, palette.subtitleText, 4f * kit.density, null, 4));
        events.addView(captionPlaceholder, margins(ViewFactory.createWeightedParams(kit, kit.toPx(180f), kit.toPx(14f)), 8f));
        cards.addView(events, margins(ViewFactory.createWeightedParams(kit, -1, -2), 16f));

        LinearLayout services = card();
        addCardHeader(services, R.drawable.ic_home_services, "Services", new NavClickListener(this, 5));
        daemonCount = value(services, "Running");
        LeadingLinearLayout dots = kit.createPanel();
        dots.setGravity(Gravity.CENTER_VERTICAL);
        String[] serviceNames = {"Recorder", "Surveillance", "Shell", "Online"};
        for (String name : serviceNames) {
            View dot = new View(context);
            dot.setBackground(ViewFactory.createRoundedBackground(kit, palette.iconTint, 4f * kit.density, null, 4));
            dots.addView(dot, ViewFactory.createWeightedParams(kit, kit.toPx(8f), kit.toPx(8f)));
            serviceDots.add(dot);
            TextView label = label(13f, 0, palette.borderColor, strings.translate(name, MapsKt.emptyMap()));
            LinearLayout.LayoutParams labelParams = ViewFactory.createWeightedParams(kit, -2, -2);
            ViewFactory.setMarginsInDirection(kit, labelParams, kit.toPx(6f), 0, kit.toPx(16f), 0, 10);
            dots.addView(label, labelParams);
        }
        services.addView(dots, margins(ViewFactory.createWeightedParams(kit, -1, -2), 8f));
        updateRow = kit.createPanel();
        updateRow.setGravity(Gravity.CENTER_VERTICAL);
        updateRow.addView(label(15f, 600, palette.alertColor, strings.translate("Update available", MapsKt.emptyMap())),
                new LinearLayout.LayoutParams(0, -2, 1f));
        updateValue = label(15f, 600, palette.alertColor, "\u2014");
        updateRow.addView(updateValue, ViewFactory.createWeightedParams(kit, -2, -2));
        updateRow.setOnClickListener(new NavClickListener(this, 3));
        updateRow.setVisibility(View.GONE);
        services.addView(updateRow, margins(ViewFactory.createWeightedParams(kit, -1, kit.toPx(40f)), 8f));
        cards.addView(services, margins(ViewFactory.createWeightedParams(kit, -1, -2), 16f));

        LinkRowLayout links = new LinkRowLayout(context, kit);
        links.addView(link(R.drawable.ic_home_live, "Live", new NavClickListener(this, 2)));
        links.addView(link(R.drawable.ic_home_recordings, "Recordings", new ActionClick(new ActionTask2(this, 3), 2)));
        links.addView(link(R.drawable.ic_home_surveillance, "Surveillance", new ActionClick(new ActionTask2(this, 4), 3)));
        links.addView(link(R.drawable.ic_home_settings, "Settings", new ActionClick(new ActionTask2(this, 6), 4)));
        HorizontalLinks holder = new HorizontalLinks(context);
        holder.addView(links, new FrameLayout.LayoutParams(-2, -1));
        cards.addView(holder, margins(ViewFactory.createWeightedParams(kit, -1, kit.toPx(44f)), 16f));

        if (kit.narrow) {
            frame.addView(main, new LinearLayout.LayoutParams(-1, 0, 1f));
            frame.addView(navigation, new LinearLayout.LayoutParams(-1, kit.toPx(64f)));
        } else {
            frame.addView(navigation, new LinearLayout.LayoutParams(kit.toPx(collapsedSidebar ? 80f : 232f), -1));
            frame.addView(main, new LinearLayout.LayoutParams(0, -1, 1f));
        }

        overlay = buildMenu();
        overlay.setVisibility(View.GONE);
        FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(kit.toPx(280f), -2, Gravity.TOP | Gravity.END);
        menuParams.topMargin = kit.toPx(64f);
        menuParams.setMarginEnd(kit.toPx(12f));
        root.addView(overlay, menuParams);
        // A touch under the open menu closes it; the touch still reaches the view under it.
        overlay.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> dismissY = b - topIn(scroll));
        scroll.setOnTouchListener(new TouchDismissListener(this));

        overlayHost = new FrameLayout(context);
        root.addView(overlayHost, new FrameLayout.LayoutParams(-1, -1));
        loadingCard.setVisibility(View.GONE);
        lockCard.setVisibility(View.GONE);
        basicReportCard.setVisibility(View.GONE);
        autostartCard.setVisibility(View.GONE);
    }

    public static void bindStat(Stat stat, String text, boolean received) {
        // Before the first status the value stays a placeholder; once one arrived, a missing value is a dash.
        stat.value.setText(text != null ? text : received ? "\u2014" : "\u2026");
    }

    /** Locked and web mode decide what the chrome shows: on a web page only the navigation stays. */
    public void updateChrome() {
        root.setBackgroundColor(webMode ? 0 : palette.background);
        main.setVisibility(webMode ? View.GONE : View.VISIBLE);
        lockCard.setVisibility(locked ? View.VISIBLE : View.GONE);
        scroll.setVisibility(locked ? View.GONE : View.VISIBLE);
        for (NavTab tab : tabs) {
            tab.container.setEnabled(!locked);
            tab.container.setAlpha(locked ? 0.5f : 1f);
        }
    }

    public void setMenuOpen(boolean open) {
        overlay.setVisibility(open && !locked ? View.VISIBLE : View.GONE);
    }

    public void setAutostartCheck(boolean check) {
        autostartCard.setVisibility(check ? View.VISIBLE : View.GONE);
    }

    public void selectPath(String path) {
        int hash = path.indexOf('#');
        String route = hash >= 0 ? path.substring(0, hash) : path;
        for (NavTab tab : tabs) {
            boolean selected = tab.label.equals(route);
            int color = selected ? tab.colorActive : tab.colorInactive;
            tab.icon.setImageTintList(android.content.res.ColorStateList.valueOf(color));
            if (tab.tab != null) {
                tab.tab.setTextColor(color);
            }
            tab.container.setBackground(selected
                    ? ViewFactory.createRoundedBackground(kit, palette.warningColor, 0f, null, 6) : null);
        }
    }

    /** A page that takes long to open shows a loading card, with the connection problem when there is one. */
    public void showLoading(String path, ConnectionIssue issue) {
        if (path == null) {
            loadingCard.setVisibility(View.GONE);
            return;
        }
        String title = titleFor(path);
        Map<Object, Object> values = MapsKt.mapOf(new kotlin.Pair<>("page", strings.translate(title, MapsKt.emptyMap())));
        loadingTitle.setText(strings.translate("Opening {page}", values));
        if (issue == null) {
            loadingProblem.setText(strings.translate("Waiting for the dashboard", MapsKt.emptyMap()));
            loadingRetry.setVisibility(View.GONE);
        } else {
            loadingProblem.setText(strings.translate(issue.title, MapsKt.emptyMap()));
            loadingRetry.setVisibility(View.VISIBLE);
        }
        loadingCard.setVisibility(View.VISIBLE);
    }

    public void showToast(String text, boolean longer) {
        Toast.makeText(context, text, longer ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void showPreview(Bitmap bitmap) {
        pictureImage.setImageBitmap(bitmap);
        pictureImage.setVisibility(View.VISIBLE);
        pictureState.setVisibility(View.GONE);
    }

    public void showPreviewLoading() {
        pictureImage.setImageDrawable(null);
        pictureState.setText(strings.translate("Loading the picture", MapsKt.emptyMap()));
        pictureState.setVisibility(View.VISIBLE);
    }

    public void showPreviewUnavailable() {
        pictureImage.setImageDrawable(null);
        pictureState.setText(strings.translate("No picture for this event", MapsKt.emptyMap()));
        pictureState.setVisibility(View.VISIBLE);
    }

    /** One dot per service in StatusFields order: recorder, surveillance, shell, online. */
    public void setServiceStates(List<RunState> states) {
        for (int i = 0; i < serviceDots.size(); i++) {
            RunState state = i < states.size() ? states.get(i) : RunState.UNKNOWN;
            int color;
            switch (state) {
                case RUNNING:
                    color = palette.labelColor;
                    break;
                case STARTING:
                    color = palette.dividerColor;
                    break;
                case BROKEN:
                    color = palette.errorColor;
                    break;
                case OFF:
                    color = palette.borderColor;
                    break;
                default:
                    color = palette.iconTint;
                    break;
            }
            serviceDots.get(i).setBackground(ViewFactory.createRoundedBackground(kit, color, 4f * kit.density, null, 4));
        }
    }

    /** The lock card's button: a locked screen opens the PIN page. */
    public void handlePrimaryClick() {
        home.navigate("/lock");
    }

    public String titleFor(String path) {
        int hash = path.indexOf('#');
        String route = hash >= 0 ? path.substring(0, hash) : path;
        for (Object item : NavigationItems.tabs) {
            if (((NavItem) item).path.equals(route)) {
                return ((NavItem) item).title;
            }
        }
        if (NavigationItems.settingsTab.path.equals(route)) {
            return NavigationItems.settingsTab.title;
        }
        return "/lock".equals(route) ? "Unlock" : "Dashboard";
    }

    public LinearLayout buildSidebar() {
        LinearLayout bar = kit.createColumn();
        bar.setBackgroundColor(palette.titleText);
        bar.setPadding(kit.toPx(12f), kit.toPx(16f), kit.toPx(12f), kit.toPx(12f));
        ImageView logo = new ImageView(context);
        logo.setImageBitmap(kit.loadAssetBitmap("web/favicon.png"));
        logo.setScaleType(ImageView.ScaleType.FIT_START);
        bar.addView(logo, margins(ViewFactory.createWeightedParams(kit, -1, kit.toPx(32f)), 0));
        for (Object item : NavigationItems.tabs) {
            bar.addView(navTab((NavItem) item, false), margins(ViewFactory.createWeightedParams(kit, -1, kit.toPx(48f)), 4f));
        }
        bar.addView(new View(context), new LinearLayout.LayoutParams(-1, 0, 1f));
        bar.addView(navTab(NavigationItems.settingsTab, false), ViewFactory.createWeightedParams(kit, -1, kit.toPx(48f)));
        TextView collapse = label(14f, 500, palette.borderColor,
                collapsedSidebar ? "\u00bb" : strings.translate("Collapse", MapsKt.emptyMap()));
        collapse.setGravity(Gravity.CENTER);
        collapse.setBackground(ViewFactory.createRipple(kit, null, 0, 6));
        collapse.setOnClickListener(new ActionClick(new ActionTask2(this, 5), 0));
        bar.addView(collapse, margins(ViewFactory.createWeightedParams(kit, -1, kit.toPx(40f)), 4f));
        return bar;
    }

    public LinearLayout buildBottomBar() {
        LeadingLinearLayout bar = kit.createPanel();
        bar.setBackgroundColor(palette.titleText);
        int shown = 0;
        for (Object item : NavigationItems.tabs) {
            NavItem navItem = (NavItem) item;
            if (navItem.shortLabel == null) {
                continue;
            }
            bar.addView(navTab(navItem, true), new LinearLayout.LayoutParams(0, -1, 1f));
            shown++;
        }
        TextView more = label(13f, 500, palette.borderColor, strings.translate("More", MapsKt.emptyMap()));
        more.setGravity(Gravity.CENTER);
        more.setBackground(ViewFactory.createRipple(kit, null, 0, 6));
        more.setOnClickListener(new ActionClick(new ActionTask2(this, 0), 0));
        bar.addView(more, new LinearLayout.LayoutParams(0, -1, 1f));
        return bar;
    }

    public LinearLayout navTab(NavItem item, boolean compact) {
        LinearLayout container = compact ? kit.createColumn() : kit.createPanel();
        container.setGravity(compact ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
        container.setPadding(kit.toPx(12f), 0, kit.toPx(12f), 0);
        ImageView icon = kit.createIcon(item.icon, 22f, palette.borderColor, false);
        container.addView(icon, ViewFactory.createWeightedParams(kit, kit.toPx(22f), kit.toPx(22f)));
        AutoSizeTextView label = null;
        if (compact || !collapsedSidebar) {
            label = new AutoSizeTextView(context);
            label.setText(strings.translate(compact ? item.shortLabel : item.label, MapsKt.emptyMap()));
            label.setTypeface(kit.typefaceForWeight(500));
            label.setTextSize(1, 14f);
            label.setTextColor(palette.borderColor);
            label.setMaxLines(1);
            label.setGravity(compact ? Gravity.CENTER : kit.startGravity | Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams labelParams = compact
                    ? ViewFactory.createWeightedParams(kit, -1, -2) : new LinearLayout.LayoutParams(0, -2, 1f);
            if (!compact) {
                ViewFactory.setMarginsInDirection(kit, labelParams, kit.toPx(12f), 0, 0, 0, 14);
            }
            container.addView(label, labelParams);
        }
        container.setOnClickListener(new RouteClickListener(this, item, compact ? 1 : 0));
        tabs.add(new NavTab(container, icon, label, item.path, palette.alertColor, palette.borderColor));
        return container;
    }

    public LinearLayout buildTopBar() {
        LeadingLinearLayout bar = kit.createPanel();
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(kit.paddingLarge, 0, kit.paddingSmall, 0);
        TextView title = label(24f, 700, 0, strings.translate("Dashboard", MapsKt.emptyMap()));
        ViewFactory.setSingleLineEllipsized(title);
        bar.addView(title, new LinearLayout.LayoutParams(0, -2, 1f));
        TextView live = label(15f, 600, palette.onAccentText, strings.translate("Live", MapsKt.emptyMap()));
        live.setGravity(Gravity.CENTER);
        live.setPadding(kit.toPx(20f), 0, kit.toPx(20f), 0);
        live.setBackground(ViewFactory.createRipple(kit, ViewFactory.createRoundedBackground(kit, palette.accentColor, 0f, null, 6), palette.scrimTint, 2));
        live.setOnClickListener(new NavClickListener(this, 2));
        bar.addView(live, ViewFactory.createWeightedParams(kit, -2, kit.toPx(44f)));
        TextView menu = label(22f, 600, 0, "\u2261");
        menu.setGravity(Gravity.CENTER);
        menu.setBackground(ViewFactory.createRipple(kit, null, 0, 6));
        menu.setOnClickListener(new ActionClick(new ActionTask2(this, 0), 1));
        LinearLayout.LayoutParams menuParams = ViewFactory.createWeightedParams(kit, kit.toPx(48f), kit.toPx(48f));
        ViewFactory.setMarginsInDirection(kit, menuParams, kit.toPx(8f), 0, 0, 0, 14);
        bar.addView(menu, menuParams);
        return bar;
    }

    public View buildMenu() {
        LinearLayout menu = kit.createColumn();
        menu.setBackground(ViewFactory.createRoundedBackground(kit, palette.titleText, 0f, palette.iconTint, 2));
        menu.setElevation(8f * kit.density);
        menu.setPadding(0, kit.toPx(8f), 0, kit.toPx(8f));
        for (Object item : NavigationItems.tabs) {
            NavItem navItem = (NavItem) item;
            menu.addView(menuRow(navItem.label, new RouteClickListener(this, navItem, 2)), ViewFactory.createWeightedParams(kit, -1, kit.toPx(44f)));
        }
        menu.addView(menuRow(NavigationItems.settingsTab.label, new ActionClick(new ActionTask2(this, 6), 2)),
                ViewFactory.createWeightedParams(kit, -1, kit.toPx(44f)));
        return menu;
    }

    public TextView menuRow(String label, View.OnClickListener listener) {
        TextView row = label(15f, 500, 0, strings.translate(label, MapsKt.emptyMap()));
        row.setPadding(kit.toPx(16f), 0, kit.toPx(16f), 0);
        row.setBackground(ViewFactory.createRipple(kit, null, 0, 4));
        row.setOnClickListener(listener);
        return row;
    }

    public void buildLoadingCard() {
        loadingCard.setBackground(kit.createCardBackground());
        loadingCard.setPadding(kit.paddingLarge, kit.paddingLarge, kit.paddingLarge, kit.paddingLarge);
        loadingCard.addView(loadingTitle, ViewFactory.createWeightedParams(kit, -1, -2));
        loadingCard.addView(loadingProblem, margins(ViewFactory.createWeightedParams(kit, -1, -2), 8f));
        loadingRetry.setOnClickListener(new NavClickListener(this, 1));
        loadingCard.addView(loadingRetry, margins(ViewFactory.createWeightedParams(kit, -2, kit.toPx(44f)), 12f));
    }

    public void buildLockCard() {
        lockCard.setBackground(kit.createCardBackground());
        lockCard.setPadding(kit.paddingLarge, kit.paddingLarge, kit.paddingLarge, kit.paddingLarge);
        lockCard.addView(label(20f, 600, 0, strings.translate("Strike is locked", MapsKt.emptyMap())),
                ViewFactory.createWeightedParams(kit, -1, -2));
        lockCard.addView(label(15f, 0, palette.borderColor,
                strings.translate("Enter the PIN to see the dashboard.", MapsKt.emptyMap())), margins(ViewFactory.createWeightedParams(kit, -1, -2), 8f));
        TextView unlock = button("Unlock", true);
        unlock.setOnClickListener(new NavClickListener(this, 0));
        lockCard.addView(unlock, margins(ViewFactory.createWeightedParams(kit, -2, kit.toPx(48f)), 16f));
    }

    public void buildAutostartCard() {
        autostartCard.addView(label(17f, 600, 0,
                strings.translate("Let Strike start with the car", MapsKt.emptyMap())), ViewFactory.createWeightedParams(kit, -1, -2));
        autostartCard.addView(label(14f, 0, palette.borderColor,
                strings.translate("Add Strike to the car's autostart list, so it starts by itself after the car starts.", MapsKt.emptyMap())),
                margins(ViewFactory.createWeightedParams(kit, -1, -2), 6f));
        autostartButton.setOnClickListener(new ActionClick(new ActionTask2(this, 2), 0));
        autostartCard.addView(autostartButton, margins(ViewFactory.createWeightedParams(kit, -2, kit.toPx(44f)), 12f));
        cards.addView(autostartCard, margins(ViewFactory.createWeightedParams(kit, -1, -2), 16f));
    }

    public void buildBasicReportCard() {
        basicReportCard.addView(label(17f, 600, 0,
                strings.translate("Strike is not answering", MapsKt.emptyMap())), ViewFactory.createWeightedParams(kit, -1, -2));
        basicReportCard.addView(label(14f, 0, palette.borderColor,
                strings.translate("A basic report collects what the car can tell without Strike's service.", MapsKt.emptyMap())),
                margins(ViewFactory.createWeightedParams(kit, -1, -2), 6f));
        basicReportButton.setOnClickListener(new ActionClick(new ActionTask2(this, 1), 1));
        basicReportCard.addView(basicReportButton, margins(ViewFactory.createWeightedParams(kit, -2, kit.toPx(44f)), 12f));
        cards.addView(basicReportCard, margins(ViewFactory.createWeightedParams(kit, -1, -2), 16f));
    }

    public LinearLayout card() {
        LinearLayout card = kit.createColumn();
        card.setBackground(kit.createCardBackground());
        card.setPadding(kit.paddingLarge, kit.paddingSmall, kit.paddingLarge, kit.paddingLarge);
        return card;
    }

    public void addCardHeader(LinearLayout card, int icon, String title, View.OnClickListener open) {
        LeadingLinearLayout header = kit.createPanel();
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(kit.createIcon(icon, 20f, palette.alertColor, false), ViewFactory.createWeightedParams(kit, kit.toPx(20f), kit.toPx(20f)));
        TextView label = label(17f, 600, 0, strings.translate(title, MapsKt.emptyMap()));
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, -2, 1f);
        ViewFactory.setMarginsInDirection(kit, labelParams, kit.toPx(10f), 0, 0, 0, 14);
        header.addView(label, labelParams);
        if (open != null) {
            header.setBackground(ViewFactory.createRipple(kit, null, 0, 6));
            header.setOnClickListener(open);
            header.addView(label(18f, 500, palette.borderColor, kit.mirrored ? "\u2039" : "\u203a"),
                    ViewFactory.createWeightedParams(kit, -2, -2));
        }
        card.addView(header, ViewFactory.createWeightedParams(kit, -1, kit.toPx(40f)));
    }

    public Stat stat(LinearLayout card, String label, boolean divided) {
        LeadingLinearLayout row = kit.createPanel();
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(label(15f, 0, palette.borderColor, strings.translate(label, MapsKt.emptyMap())),
                new LinearLayout.LayoutParams(0, -2, 1f));
        TextView value = label(17f, 600, 0, "\u2026");
        row.addView(value, ViewFactory.createWeightedParams(kit, -2, -2));
        card.addView(row, margins(ViewFactory.createWeightedParams(kit, -1, kit.toPx(36f)), 4f));
        View divider = null;
        if (divided) {
            divider = new View(context);
            divider.setBackgroundColor(palette.iconTint);
            card.addView(divider, ViewFactory.createWeightedParams(kit, -1, kit.strokeWidth));
        }
        return new Stat(row, value, divider);
    }

    public TextView value(LinearLayout card, String label) {
        Stat stat = stat(card, label, false);
        return stat.value;
    }

    public Meter meter(LinearLayout card) {
        Meter meter = new Meter(context, palette.subtitleText, 4f * kit.density);
        card.addView(meter, margins(ViewFactory.createWeightedParams(kit, -1, kit.toPx(8f)), 6f));
        return meter;
    }

    public TextView button(String label, boolean accent) {
        TextView button = label(15f, 600, accent ? palette.onAccentText : 0, strings.translate(label, MapsKt.emptyMap()));
        ViewFactory.setSingleLineEllipsized(button);
        button.setGravity(Gravity.CENTER);
        button.setPadding(kit.toPx(20f), 0, kit.toPx(20f), 0);
        button.setBackground(accent
                ? ViewFactory.createRipple(kit, ViewFactory.createRoundedBackground(kit, palette.accentColor, 0f, null, 6), palette.scrimTint, 2)
                : ViewFactory.createRipple(kit, ViewFactory.createRoundedBackground(kit, palette.subtitleText, 0f, null, 6), 0, 6));
        return button;
    }

    public IconLabelLayout link(int icon, String label, View.OnClickListener listener) {
        ImageView image = kit.createIcon(icon, 18f, palette.alertColor, false);
        TextView text = label(14f, 500, palette.alertColor, strings.translate(label, MapsKt.emptyMap()));
        IconLabelLayout link = new IconLabelLayout(context, image, text);
        link.setBackground(ViewFactory.createRipple(kit, ViewFactory.createRoundedBackground(kit, palette.warningColor, 0f, null, 6), 0, 6));
        link.setOnClickListener(listener);
        return link;
    }

    /** A text view in the kit's style; 0 weight, 0 colour and null text take the defaults. */
    public TextView label(float size, int weight, int color, CharSequence text) {
        return kit.createLabel(size, weight == 0 ? 400 : weight, color == 0 ? palette.panelColor : color, text == null ? "" : text);
    }

    public LinearLayout.LayoutParams margins(LinearLayout.LayoutParams params, float topDp) {
        params.topMargin = kit.toPx(topDp);
        return params;
    }

    /** The view's top edge in root coordinates. */
    public int topIn(View view) {
        int top = 0;
        for (View v = view; v != null && v != root; v = (View) v.getParent()) {
            top += v.getTop();
        }
        return top;
    }

    /** A labelled value row of a card, with the divider under it when it has one. */
    public static final class Stat {
        public final LinearLayout row;
        public final TextView value;
        public final View divider;

        public Stat(LinearLayout row, TextView value, View divider) {
            this.row = row;
            this.value = value;
            this.divider = divider;
        }
    }

    /** A bar filled to a percentage; no value leaves only the track. */
    public static final class Meter extends View {
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final RectF bounds = new RectF();
        public final int trackColor;
        public final float radius;
        public Double value;
        public int color;

        public Meter(Context context, int trackColor, float radius) {
            super(context);
            this.trackColor = trackColor;
            this.radius = radius;
        }

        public void setValue(Double percent, int color) {
            this.value = percent;
            this.color = color;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setColor(trackColor);
            bounds.set(0f, 0f, getWidth(), getHeight());
            canvas.drawRoundRect(bounds, radius, radius, paint);
            Double percent = value;
            if (percent == null) {
                return;
            }
            float fraction = (float) Math.max(0d, Math.min(100d, percent)) / 100f;
            float width = getWidth() * fraction;
            if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                bounds.set(getWidth() - width, 0f, getWidth(), getHeight());
            } else {
                bounds.set(0f, 0f, width, getHeight());
            }
            paint.setColor(color);
            canvas.drawRoundRect(bounds, radius, radius, paint);
        }
    }

    /** Lets the row of links scroll sideways when it is wider than the card. */
    public static final class HorizontalLinks extends android.widget.HorizontalScrollView {
        public HorizontalLinks(Context context) {
            super(context);
            setHorizontalScrollBarEnabled(false);
            setFillViewport(true);
        }
    }
}
