/*
 * Builds a custom alert dialog from a fixed layout. The nested Builder collects text, listeners,
 * visibilities, window type and appearance, and create() hands the builder to the private
 * constructor, whose init block applies every setting once. Chained set methods return the
 * builder, while the matching update methods change the same field without returning anything.
 * Builder changes made after create() do not reach an existing dialog, except the button
 * listeners, which are read from the builder at click time. The dialog width is a fraction of the
 * screen width, and its height wraps the content.
 */
package com.galtator.openapp.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.res.ResourcesCompat
import com.lzf.easyfloat.permission.PermissionUtils
import com.galtator.openapp.AppResources
import com.galtator.openapp.ktx.getFloatResource

/**
 * The constructor is private, so instances come only from Builder.create(), and the builder's
 * context and theme go straight to AppCompatDialog.
 */
class AlertDialogKit private constructor(builder: Builder) : AppCompatDialog(builder.getContext(), builder.getTheme()) {

    /**
     * Set in init only when the builder carries a custom view, and null otherwise.
     */
    private var customView: View? = null

    class Builder {

        private val context: Context
        private val theme: Int

        private var customView: View? = null
        private var title: CharSequence? = null
        private var message: CharSequence? = null
        private var positiveText: CharSequence? = null
        private var positiveListener: DialogInterface.OnClickListener? = null
        private var negativeText: CharSequence? = null
        private var negativeListener: DialogInterface.OnClickListener? = null
        private var windowType: Int? = null
        private var cancelable = true
        private var dimEnabled = true
        private var backgroundRes: Int = AppResources.DrawableIds.dialogBackground
        private var messageVisibility: Int = View.VISIBLE
        private var positiveVisibility: Int = View.VISIBLE
        private var negativeVisibility: Int = View.VISIBLE
        /**
         * The close button starts INVISIBLE rather than GONE, so by default it keeps its space in
         * the layout while hidden.
         */
        private var closeButtonVisibility: Int = View.INVISIBLE
        private var titleVisibility: Int = View.VISIBLE
        private var dividerVisibility: Int = View.VISIBLE

        constructor(context: Context) : this(context, AppResources.StyleRes.alertDialogKit)

        constructor(context: Context, theme: Int) {
            this.context = context
            this.theme = theme
        }

        /**
         * A custom view set this way also makes the message view GONE, and
         * setCustomViewAndVisibility keeps the message shown.
         */
        fun setCustomView(customView: View?) = setCustomViewAndVisibility(customView, View.GONE)

        /**
         * The visibility argument applies to the message view, not to the custom view.
         */
        fun setCustomViewAndVisibility(customView: View?, visibility: Int) = apply {
            this.customView = customView
            messageVisibility = visibility
        }

        /**
         * Unlike setCustomView, this leaves the message visibility unchanged.
         */
        fun updateCustomView(customView: View?) {
            this.customView = customView
        }

        fun updateMessageVisibility(visibility: Int) {
            messageVisibility = visibility
        }

        fun setDividerVisibility(visibility: Int) = apply {
            this.dividerVisibility = visibility
        }

        fun updateDividerVisibility(visibility: Int) {
            this.dividerVisibility = visibility
        }

        fun setCloseButtonVisibility(visibility: Int) = apply {
            this.closeButtonVisibility = visibility
        }

        fun updateCloseButtonVisibility(visibility: Int) {
            this.closeButtonVisibility = visibility
        }

        fun setTitle(title: CharSequence?) = apply {
            this.title = title
        }

        fun updateTitle(title: CharSequence?) {
            this.title = title
        }

        /**
         * The string is resolved at once with the builder's context, not when the dialog is
         * created.
         */
        fun setTitleRes(@StringRes textRes: Int) = setTitle(context.getString(textRes))

        fun setTitleVisibility(visibility: Int) = apply {
            this.titleVisibility = visibility
        }

        fun updateTitleVisibility(visibility: Int) {
            this.titleVisibility = visibility
        }

        fun setMessage(message: CharSequence?) = apply {
            this.message = message
        }

        fun updateMessage(message: CharSequence?) {
            this.message = message
        }

        fun setMessageRes(@StringRes textRes: Int) = setMessage(context.getString(textRes))

        fun setPositiveButton(text: CharSequence?, listener: DialogInterface.OnClickListener?) = apply {
            positiveText = text
            positiveListener = listener
        }

        fun setPositiveButtonRes(@StringRes textRes: Int, listener: DialogInterface.OnClickListener?) =
            setPositiveButton(context.getString(textRes), listener)

        fun updatePositiveText(text: CharSequence?) {
            positiveText = text
        }

        fun updatePositiveListener(listener: DialogInterface.OnClickListener?) {
            positiveListener = listener
        }

        fun setPositiveVisibility(visibility: Int) = apply {
            positiveVisibility = visibility
        }

        fun updatePositiveVisibility(visibility: Int) {
            positiveVisibility = visibility
        }

        fun setNegativeButton(text: CharSequence?, listener: DialogInterface.OnClickListener?) = apply {
            negativeText = text
            negativeListener = listener
        }

        fun setNegativeButtonRes(@StringRes textRes: Int, listener: DialogInterface.OnClickListener?) =
            setNegativeButton(context.getString(textRes), listener)

        fun updateNegativeText(text: CharSequence?) {
            negativeText = text
        }

        fun updateNegativeListener(listener: DialogInterface.OnClickListener?) {
            negativeListener = listener
        }

        fun setNegativeVisibility(visibility: Int) = apply {
            negativeVisibility = visibility
        }

        fun updateNegativeVisibility(visibility: Int) {
            negativeVisibility = visibility
        }

        /**
         * The default is null, and then init leaves the window's type untouched.
         */
        fun setWindowType(windowType: Int) = apply {
            this.windowType = windowType
        }

        fun updateWindowType(windowType: Int?) {
            this.windowType = windowType
        }

        fun setCancelable(cancelable: Boolean) = apply {
            this.cancelable = cancelable
        }

        fun updateCancelable(cancelable: Boolean) {
            this.cancelable = cancelable
        }

        fun setDimEnabled(dimEnabled: Boolean) = apply {
            this.dimEnabled = dimEnabled
        }

        fun updateDimEnabled(dimEnabled: Boolean) {
            this.dimEnabled = dimEnabled
        }

        fun setBackgroundRes(@DrawableRes backgroundRes: Int) = apply {
            this.backgroundRes = backgroundRes
        }

        fun updateBackgroundRes(backgroundRes: Int) {
            this.backgroundRes = backgroundRes
        }

        /**
         * Each call builds a new dialog from the builder's current fields, and that dialog keeps
         * reading listeners from this builder when its buttons are clicked.
         */
        fun create() = AlertDialogKit(this)

        fun getContext() = context

        fun getTheme() = theme

        fun getCustomView() = customView

        fun getTitle() = title

        fun getMessage() = message

        fun getPositiveText() = positiveText

        fun getPositiveListener() = positiveListener

        fun getNegativeText() = negativeText

        fun getNegativeListener() = negativeListener

        fun getWindowType() = windowType

        fun isCancelable() = cancelable

        fun isDimEnabled() = dimEnabled

        fun getBackgroundRes() = backgroundRes

        fun getMessageVisibility() = messageVisibility

        fun getCloseButtonVisibility() = closeButtonVisibility

        fun getTitleVisibility() = titleVisibility

        fun getPositiveVisibility() = positiveVisibility

        fun getNegativeVisibility() = negativeVisibility

        fun getDividerVisibility() = dividerVisibility

    }

    /**
     * Any exception from the platform dismiss is printed and swallowed, so callers can dismiss
     * without guarding.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Looked up again on every call, and null if the layout has no view with that id.
     */
    fun getHeaderView() = findViewById<View>(AppResources.IdRes.header)

    fun getCustomView() = customView

    fun getButtonBar() = findViewById<View>(AppResources.IdRes.buttonBar)

    @SuppressLint("WrongViewCast")
    fun getMessageView() = findViewById<TextView>(AppResources.IdRes.message)

    init {
        val context = builder.getContext()
        // setContentView must come first, because every later findViewById searches this layout.
        setContentView(AppResources.LayoutRes.dialogAlertKit)
        val resources = builder.getContext().resources
        // Example: a screen 1080 px wide with a ratio of 0.85 gives 918.0, which toInt() turns
        // into a window 918 px wide.
        val width = resources.displayMetrics.widthPixels * resources.getFloatResource(AppResources.DimenRes.dialogWidthRatio)
        window?.run {
            setBackgroundDrawable(ResourcesCompat.getDrawable(context.resources, builder.getBackgroundRes(), null))
            setLayout(width.toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
            // With no window type set, the default type stays. When the overlay permission is
            // missing, the type is left unchanged and no error is raised.
            builder.getWindowType()?.let {
                // overlay windows are only applied when the overlay permission is granted
                if (WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY == it) {
                    if (PermissionUtils.checkPermission(context)) {
                        attributes.type = it
                    }
                } else {
                    attributes.type = it
                }
            }
        }
        val dialogBody = findViewById<ViewGroup>(AppResources.IdRes.dialogBody)
        builder.getCustomView()?.also {
            // Any layout params the view had are replaced, so it fills the body's width and wraps
            // its height.
            it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            customView = it
            // The body is made visible only when a custom view is added, and otherwise keeps the
            // visibility set in the layout.
            if (dialogBody != null) {
                dialogBody.visibility = View.VISIBLE
                dialogBody.addView(it)
            }
        }
        findViewById<TextView>(AppResources.IdRes.title)?.apply {
            text = builder.getTitle()
            visibility = builder.getTitleVisibility()
        }
        findViewById<TextView>(AppResources.IdRes.message)?.apply {
            text = builder.getMessage()
            visibility = builder.getMessageVisibility()
        }
        findViewById<TextView>(AppResources.IdRes.positiveButton)?.apply {
            // With no text given, the button falls back to the confirm string.
            text = builder.getPositiveText() ?: context.getString(AppResources.StringIds.confirm)
            visibility = builder.getPositiveVisibility()
            setOnClickListener {
                // The positive button never dismisses by itself, so the listener must call dismiss
                // if the dialog should close.
                builder.getPositiveListener()?.onClick(this@AlertDialogKit, DialogInterface.BUTTON_POSITIVE)
            }
        }
        findViewById<TextView>(AppResources.IdRes.negativeButton)?.apply {
            text = builder.getNegativeText() ?: context.getString(AppResources.StringIds.cancel)
            visibility = builder.getNegativeVisibility()
            setOnClickListener {
                // onClick returns Unit, so dismiss runs only when no negative listener is set, and
                // with a listener set, closing is left to it.
                builder.getNegativeListener()?.onClick(this@AlertDialogKit, DialogInterface.BUTTON_NEGATIVE) ?: dismiss()
            }
        }
        findViewById<View>(AppResources.IdRes.buttonLayout)?.apply {
            // The button row hides only when both buttons are GONE, and an INVISIBLE button keeps
            // the row shown.
            visibility = if (builder.getPositiveVisibility() == View.GONE && builder.getNegativeVisibility() == View.GONE) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        findViewById<View>(AppResources.IdRes.closeButton)?.apply {
            visibility = builder.getCloseButtonVisibility()
            setOnClickListener {
                // A direct cancel() call is not blocked by setCancelable(false), which only stops
                // back-key and outside-touch cancelling.
                cancel()
            }
        }
        findViewById<View>(AppResources.IdRes.divider)?.visibility = builder.getDividerVisibility()
        setCancelable(builder.isCancelable())
        // A dim amount of 0 removes the shade behind the dialog, and when dimming is enabled the
        // theme's dim stays.
        if (!builder.isDimEnabled()) {
            window?.setDimAmount(0f)
        }
    }

}
