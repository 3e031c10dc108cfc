/*
 * Builds a full-screen onboarding overlay with a centered dialog of four stacked pages, a row of
 * page dots, and Skip, Back and Next buttons, then attaches it to views.overlayHost during
 * construction. Property initializers run top to bottom, so the page columns are built while the
 * object is still being set up. As they are built, their choice selectors are gathered into
 * toggles. applyValues repaints those selectors from a key-to-value map. updateState shows the
 * recorder's state, and showStep switches the visible page and restyles the navigation to match.
 * Button clicks go straight to the GuideSession listener; this class never changes step by itself.
 */
package app.ui

import android.content.res.ColorStateList
import android.graphics.drawable.RippleDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.camera.MediaRequestHandler
import kotlin.math.min

/**
 * Owns the overlay view tree plus the current step and running flag; the listener decides when the
 * step changes and passes it back through showStep.
 */
class OnboardingPage(@JvmField val views: PageViews, @JvmField val listener: GuideSession) {
    @JvmField val ui = views.kit
    @JvmField val theme = ui.theme
    @JvmField val strings = views.strings
    @JvmField val context = ui.context
    @JvmField val root = FrameLayout(context)
    /**
     * Must be declared before pages: the pages initializer and makeToggleRow add to it while pages
     * is being built, and a later declaration would still be null at that point.
     */
    val toggles = ArrayList<ChoiceSelector>()
    /**
     * Index of the visible page, written only by showStep; updateState reuses it to redraw the
     * same page.
     */
    var step = 0
    /**
     * Set by updateState; showStep reads it to decide whether the last page's Next button is
     * muted.
     */
    var isRunning = false

    /**
     * Recorder status dot on the last page; its colour is only set by updateState, so it has no
     * background until the first state arrives.
     */
    val indicator: View = View(context)
    val statusLabel: TextView = ui.createText(15f, color = theme.borderColor).apply {
        setSingleLineEllipsized(this)
    }
    val startButton: TextView = ui.createText(
        textSize = 16f,
        weight = 600,
        color = theme.onAccentText,
        text = strings.translate("Start the recorder", e0.w_2.b),
    ).apply {
        setSingleLineEllipsized(this)
        gravity = Gravity.CENTER
        background =
            ui.createRipple(
                ui.createRoundedBackground(theme.accentColor),
                rippleColor = theme.scrimTint,
            )
        // Only sends the request; the button's look changes once the resulting state comes back
        // through updateState.
        setOnClickListener {
            listener.onRuntimeService(RuntimeServiceAction.START)
        }
    }
    /**
     * Four pages, in order: welcome, recording mode, parked surveillance, and recorder start.
     * showStep indexes this list, and the last index (3) counts as the final step.
     */
    val pages = listOf(
        ui.createColumn().also {
            addHeading(it, "Welcome to Strike")
            it.addView(
                makeBody("A dashcam for your BYD that also watches the car while it is parked.", 16f),
                ui.createWeightedParams(-1, -2).apply { topMargin = ui.toPx(8f) },
            )
            // One row per feature; the first row sits 24 below the intro text and each later row
            // 20 below the row above.
            HomeFeatures.FEATURES.forEachIndexed { index, feature ->
                val row = ui.createPanel().apply { gravity = Gravity.TOP }
                row.addView(
                    FrameLayout(context).apply {
                        background = ui.createRoundedBackground(theme.warningColor, ui.density * 10f)
                        addView(ui.createIcon(feature.icon, 22f, theme.alertColor, false), FrameLayout.LayoutParams(ui.toPx(22f), ui.toPx(22f), Gravity.CENTER))
                    },
                    ui.createWeightedParams(ui.toPx(44f), ui.toPx(44f)),
                )
                row.addView(
                    ui.createColumn().apply {
                        addView(ui.createText(16f, 600, text = strings.translate(feature.title, e0.w_2.b)).apply { gravity = ui.startGravity }, ui.createWeightedParams(-1, -2))
                        addView(
                            makeBody(feature.description, 14f),
                            ui.createWeightedParams(-1, -2).apply { topMargin = ui.toPx(4f) },
                        )
                    },
                    LinearLayout.LayoutParams(0, -2, 1f).apply {
                        ui.setMarginsInDirection(this, start = ui.toPx(16f))
                    },
                )
                it.addView(row, ui.createWeightedParams(-1, -2).apply { topMargin = ui.toPx(if (index == 0) 24f else 20f) })
            }
        },
        ui.createColumn().also { page ->
            addHeading(page, "When should Strike record?")
            // Registered in toggles so applyValues can highlight the stored recording mode.
            val modeToggle = ChoiceSelector(this, SettingsDefaults.recordingModeSetting, true)
            toggles.add(modeToggle)
            page.addView(modeToggle.panel, ui.createWeightedParams(-1, ui.toPx(48f)).apply { topMargin = ui.toPx(24f) })
            page.addView(
                makeBody(
                    "Continuous records while the car is on. " +
                            "Driving only pauses in Park.",
                    14f,
                ),
                ui.createWeightedParams(-1, -2).apply { topMargin = ui.toPx(8f) },
            )
            page.addView(
                makeToggleRow("Cabin audio", "Adds cabin sound to recordings. Surveillance clips stay silent.", SettingsDefaults.recordingAudioSetting),
                ui.createWeightedParams(-1, -2).apply { topMargin = ui.toPx(28f) },
            )
        },
        ui.createColumn().also { page ->
            addHeading(page, "Watch the car while it is parked?")
            val surveillanceToggle = ChoiceSelector(this, SettingsDefaults.surveillanceEnabledSetting, true)
            toggles.add(surveillanceToggle)
            page.addView(surveillanceToggle.panel, ui.createWeightedParams(-1, ui.toPx(48f)).apply { topMargin = ui.toPx(24f) })
            page.addView(
                makeToggleRow(
                    "Mode",
                    "Smart saves event clips. Continuous saves all parked footage and uses more storage.",
                    SettingsDefaults.surveillanceModeSetting,
                ),
                ui.createWeightedParams(-1, -2).apply { topMargin = ui.toPx(28f) },
            )
        },
        ui.createColumn().also { page ->
            addHeading(page, "Start the recorder")
            page.addView(
                makeBody(
                    "The recorder runs the cameras for recording, surveillance " +
                            "and Live. After the car restarts, Strike starts it again by itself.",
                    16f,
                ),
                ui.createWeightedParams(-1, -2).apply { topMargin = ui.toPx(8f) },
            )
            page.addView(
                ui.createPanel().apply {
                    gravity = Gravity.CENTER_VERTICAL
                    background = ui.createCardBackground()
                    setPadding(ui.toPx(20f), 0, ui.toPx(20f), 0)
                    // The same indicator view created above, placed here so updateState can
                    // recolour it in place.
                    addView(indicator, ui.createWeightedParams(ui.toPx(8f), ui.toPx(8f)).apply { ui.setMarginsInDirection(this, end = ui.toPx(12f)) })
                    addView(ui.createText(16f, 600, text = strings.translate("Recorder", e0.w_2.b)).apply { setSingleLineEllipsized(this) }, LinearLayout.LayoutParams(0, -2, 1f))
                    addView(
                        statusLabel,
                        ui.createWeightedParams(-2, -2).apply { ui.setMarginsInDirection(this, start = ui.toPx(16f)) },
                    )
                },
                ui.createWeightedParams(-1, ui.toPx(56f)).apply { topMargin = ui.toPx(24f) },
            )
            // The same startButton instance; updateState hides it once the recorder is running.
            page.addView(startButton, ui.createWeightedParams(-1, ui.toPx(48f)).apply { topMargin = ui.toPx(12f) })
            page.addView(
                makeBody("You can change all of this later in Settings.", 14f),
                ui.createWeightedParams(-1, -2).apply { topMargin = ui.toPx(20f) },
            )
        },
    )
    /**
     * One dot per page, so it must come after pages, whose size it reads.
     */
    val dots = ArrayList<View>(pages.size).also {
        pages.forEach { _ ->
            it += View(context)
        }
    }
    val skipButton = ui.createText(
        textSize = 16f,
        weight = 600,
        color = theme.borderColor,
        text = strings.translate("Skip", e0.w_2.b),
    ).apply {
        setSingleLineEllipsized(this)
        gravity = Gravity.CENTER
        background = ui.createRipple(null)
        setPadding(ui.toPx(16f), 0, ui.toPx(16f), 0)
        setOnClickListener {
            listener.onSkip()
        }
    }
    /**
     * listener.onBack and listener.onNext are read once, here, as function values; reassigning
     * those properties on the listener later does not change what these buttons call.
     */
    val backButton = makeButton("Back", listener.onBack)
    val nextButton = makeButton("Next", listener.onNext)

    init {
        // The scrim fills the host. Because root is clickable it absorbs touches, so taps do not
        // reach the views underneath.
        root.setBackgroundColor(theme.scrimColor)
        root.isClickable = true
        val dialog = ui.createColumn().apply {
            background = ui.createRoundedBackground(theme.background, strokeColor = theme.dividerColor)
            isClickable = true
            setPadding(ui.toPx(32f), ui.toPx(24f), ui.toPx(32f), ui.toPx(32f))
            addView(
                ui.createPanel().apply {
                    gravity = Gravity.CENTER_VERTICAL
                    addView(
                        ImageView(context).apply {
                            setImageBitmap(ui.loadAssetBitmap("web/favicon.png"))
                            scaleType = ImageView.ScaleType.FIT_CENTER
                            contentDescription = strings.translate("Strike", e0.w_2.b)
                        },
                        ui.createWeightedParams(ui.toPx(32f), ui.toPx(32f)),
                    )
                    // Zero-width spacer with weight 1 pushes the Skip button to the end of the
                    // header.
                    addView(View(context), LinearLayout.LayoutParams(0, 1, 1f))
                    addView(skipButton, ui.createWeightedParams(-2, ui.toPx(48f)))
                },
                ui.createWeightedParams(-1, -2),
            )
            addView(
                FrameLayout(context).apply {
                    // Every page goes into one FrameLayout on top of the others; showStep decides
                    // which one is visible.
                    pages.forEach {
                        addView(it, FrameLayout.LayoutParams(-1, -2))
                    }
                },
                ui.createWeightedParams(-1, -2).apply { topMargin = ui.toPx(12f) },
            )
            addView(
                ui.createPanel().apply {
                    gravity = Gravity.CENTER_VERTICAL
                    dots.forEachIndexed { i, dot ->
                        addView(
                            dot,
                            ui.createWeightedParams(ui.toPx(8f), ui.toPx(8f)).apply {
                                // The first dot has no start margin, so the dots begin flush with
                                // the dialog padding.
                                ui.setMarginsInDirection(this, start = if (i > 0) ui.toPx(8f) else 0)
                            },
                        )
                    }
                    addView(View(context), LinearLayout.LayoutParams(0, 1, 1f))
                    addView(backButton, ui.createWeightedParams(-2, ui.toPx(48f)))
                    addView(nextButton, ui.createWeightedParams(-2, ui.toPx(48f)).apply { ui.setMarginsInDirection(this, start = ui.toPx(8f)) })
                },
                ui.createWeightedParams(-1, -2).apply { topMargin = ui.toPx(32f) },
            )
        }
        // Width is the smaller of toPx(screenWidthDp) minus toPx(32f) and toPx(680f). For example,
        // a screenWidthDp of 600 gives toPx(600f) minus toPx(32f), while 1280 is capped at
        // toPx(680f). The height wraps its content.
        root.addView(dialog, FrameLayout.LayoutParams(min(ui.toPx(views.context.resources.configuration.screenWidthDp.toFloat()) - ui.toPx(32f), ui.toPx(680f)), -2, Gravity.CENTER))
        views.overlayHost.addView(root, FrameLayout.LayoutParams(-1, -1))
    }

    /**
     * For each selector, the entry in values whose key matches choice.key marks the option whose
     * value equals it. For example, with options "a" and "b" and values[key] = "b", row 1 gets an
     * accent fill and onAccentText, and row 0 gets no fill and borderColor text. A missing key
     * gives null, so no row is highlighted.
     */
    fun applyValues(values: Map<String, String>) {
        toggles.forEach { toggle ->
            val choice = toggle.choice
            val current = values[choice.key]
            val rows = toggle.rows
            val owner = toggle.screen
            // Rows are read by the option's index, so rows must follow the same order as
            // choice.options.
            choice.options.forEachIndexed { i, (value, _) ->
                val selected = value == current
                val ownerUi = owner.ui
                val ownerTheme = owner.theme
                // Selected rows get an accent content layer and a scrimTint ripple; unselected
                // rows get no content layer and a panelTint ripple. The mask is a square rounded
                // drawable in each case.
                rows[i].background = RippleDrawable(
                    ColorStateList.valueOf(if (selected) ownerTheme.scrimTint else ownerTheme.panelTint),
                    if (selected) ownerUi.createRoundedBackground(ownerTheme.accentColor, 0f) else null,
                    ownerUi.createRoundedBackground(-1, 0f),
                )
                rows[i].setTextColor(if (selected) ownerTheme.onAccentText else ownerTheme.borderColor)
            }
        }
    }

    /**
     * isRunning is set before showStep runs because showStep uses it to style the Next button on
     * the last page.
     */
    fun updateState(state: ServiceState) {
        isRunning = state == ServiceState.RUNNING
        val (color, label) = when (state) {
            ServiceState.RUNNING -> theme.labelColor to "Running"
            ServiceState.STARTING -> theme.dividerColor to "Starting"
            ServiceState.STOPPED -> theme.borderColor to "Stopped"
            // FAILED shows the same "Stopped" text as STOPPED and differs only in the indicator
            // colour.
            ServiceState.FAILED -> theme.hintColor to "Stopped"
        }
        indicator.background = ui.createRoundedBackground(color, 4f * ui.density)
        statusLabel.text = strings.translate(label, e0.w_2.b)
        // The button is hidden while running; while starting it stays visible but disabled and
        // dimmed to 0.7, so it cannot send a second START.
        startButton.apply {
            visibility = if (isRunning) View.GONE else View.VISIBLE
            isEnabled = state != ServiceState.STARTING
            alpha = if (state == ServiceState.STARTING) 0.7f else 1f
        }
        // Redraws the current page so the Next button picks up the new running flag.
        showStep(step)
    }

    /**
     * Builds a title and body on the left with a compact selector on the right. As a side effect
     * it adds that selector to toggles, so every call adds one more entry for applyValues to
     * paint.
     */
    fun makeToggleRow(title: String, body: String, option: ToggleOption) =
        ui.createPanel().apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(
                ui.createColumn().apply {
                    addView(
                        ui.createText(16f, 600, text = strings.translate(title, e0.w_2.b)).apply {
                            gravity = ui.startGravity
                        },
                        ui.createWeightedParams(-1, -2),
                    )
                    addView(makeBody(body, 14f), ui.createWeightedParams(-1, -2).apply { topMargin = ui.toPx(4f) })
                },
                LinearLayout.LayoutParams(0, -2, 1f),
            )
            // The qualified this is needed because inside apply the receiver is the panel, not the
            // page.
            val toggle = ChoiceSelector(this@OnboardingPage, option, false)
            toggles.add(toggle)
            addView(toggle.panel, ui.createWeightedParams(-2, ui.toPx(48f)).apply { ui.setMarginsInDirection(this, start = ui.toPx(24f)) })
        }

    fun makeBody(text: String, textSize: Float) =
        ui.createText(textSize, color = theme.borderColor, text = strings.translate(text, e0.w_2.b)).apply {
            gravity = ui.startGravity
            setLineSpacing(0f, 1.3f)
        }


    fun makeButton(label: String, action: () -> Unit): TextView =
        ui.createText(
            textSize = 16f,
            weight = 600,
            text = strings.translate(label, e0.w_2.b),
        ).apply {
            setSingleLineEllipsized(this)
            gravity = Gravity.CENTER
            setPadding(ui.toPx(24f), 0, ui.toPx(24f), 0)
            setOnClickListener {
                action()
            }
        }

    fun addHeading(page: LinearLayout, text: String) {
        page.addView(
            ui.createText(
                textSize = 28f,
                weight = 700,
                text = strings.translate(text, e0.w_2.b),
            ).apply {
                gravity = ui.startGravity

                // The negative spacing tightens the large heading letters.
                letterSpacing = -0.025f
            },
            ui.createWeightedParams(-1, -2),
        )
    }

    /**
     * Sets step to value and applies it to every part of the navigation.
     */
    fun showStep(value: Int) {
        step = value
        // Hidden pages stay INVISIBLE so the frame keeps the height of the tallest page.
        pages.forEachIndexed { i, page -> page.visibility = if (i == step) View.VISIBLE else View.INVISIBLE }
        dots.forEachIndexed { i, dot ->
            dot.background = ui.createRoundedBackground(
                if (i == step) theme.accentColor else theme.dividerColor,
                ui.density * 4f,
            )
        }
        // With four pages, final is true only for step 3; Skip becomes INVISIBLE rather than GONE,
        // so the header keeps its height.
        val final = step == pages.size - 1
        skipButton.visibility = if (final) View.INVISIBLE else View.VISIBLE
        backButton.apply {
            // Back is removed on the first page. That is why Next's start margin drops to 0 there.
            visibility = if (step == 0) View.GONE else View.VISIBLE
            background =
                ui.createRipple(
                    ui.createRoundedBackground(theme.subtitleText),
                )
        }
        nextButton.apply {
            // On the last page the button is muted until the recorder runs.
            val muted = final && !isRunning
            text = strings.translate(
                if (final) "Get started" else "Next",
                e0.w_2.b,
            )
            background = if (muted) {
                ui.createRipple(
                    ui.createRoundedBackground(theme.subtitleText),
                )
            } else {
                ui.createRipple(
                    ui.createRoundedBackground(theme.accentColor),
                    rippleColor = theme.scrimTint,
                )
            }
            setTextColor(if (muted) theme.panelColor else theme.onAccentText)
            // The cast relies on the LinearLayout.LayoutParams that init gave nextButton when
            // adding it to the footer panel. The margin is 8 on every page except the first, where
            // there is no Back button to separate it from.
            ui.setMarginsInDirection(
                layoutParams as LinearLayout.LayoutParams,
                start = if (step == 0) 0 else ui.toPx(8f),
            )
            // Changing a margin on existing layout params does not relayout by itself, so a new
            // layout pass is requested.
            requestLayout()
        }
    }
}
