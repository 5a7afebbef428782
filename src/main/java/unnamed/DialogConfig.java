/*
 * Mutable holder for a dialog's texts, flags, anchor view, style and listener, read by dialog code
 * through getters. Each visible text exists both as a literal string and as a string resource id.
 * The Context-taking getters return the literal when it is non-null and otherwise resolve the id.
 * Setting a literal therefore overrides the resource, and setting it back to null restores the
 * resource. The listener is held only weakly. By default the dialog is cancelable, shows its
 * header and footer, is not dismissed, and uses the GOOGLE style.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.obmevia.babycam.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class DialogConfig {
    public View anchorView;
    public boolean cancelable = true;
    public boolean dismissed = false;
    /**
     * Holds the listener weakly, so once it is otherwise unreachable it can be collected and
     * getListener returns null.
     */
    public Reference<DialogListener> listenerRef;
    public int messageResId;
    public String neutralText;
    public int neutralResId;
    public String message;
    public int negativeResId;
    public String negativeText;
    /**
     * Starts as AppStore.GOOGLE. getStyle returns whatever was last set, including null.
     */
    public AppStore style = AppStore.GOOGLE;
    public boolean showFooter = true;
    public boolean showHeader = true;
    public String title;
    public int titleResId;
    public String positiveText;
    public int positiveResId;
    /**
     * The constructor leaves this at 0 until setThemeResId is called.
     */
    public int themeResId;

    /**
     * Points each text at a default string resource. The literal fields start null, so the getters
     * resolve these ids until a literal is set.
     */
    public DialogConfig() {
        this.titleResId = R.string.dialog_default_title;
        this.messageResId = R.string.dialog_default_message;
        this.positiveResId = R.string.dialog_default_positive;
        this.negativeResId = R.string.dialog_default_negative;
        this.neutralResId = R.string.dialog_default_neutral;
        this.title = null;
        this.message = null;
        this.positiveText = null;
        this.negativeText = null;
        this.neutralText = null;
    }

    public final void setNegativeResId(int negativeResId) {
        this.negativeResId = negativeResId;
    }

    public final void setPositiveResId(int positiveResId) {
        this.positiveResId = positiveResId;
    }

    public final void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public final void setThemeResId(int themeResId) {
        this.themeResId = themeResId;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public final boolean isShowHeader() {
        return this.showHeader;
    }

    public final boolean isCancelable() {
        return cancelable;
    }

    public final boolean isShowFooter() {
        return this.showFooter;
    }

    public final boolean isDismissed() {
        return dismissed;
    }

    /**
     * Returns null in two cases: no listener was ever set, or the weakly held one has been
     * collected. Callers must check before use.
     */
    public final DialogListener getListener() {
        if (listenerRef != null) {
            return listenerRef.get();
        }
        return null;
    }

    public final int getMessageResId() {
        return messageResId;
    }

    /**
     * Example: after setMessage("Hi") this returns "Hi" without using the context. After
     * setMessage(null) it resolves messageResId again, which needs a non-null context.
     */
    public final String getMessage(Context context) {
        if (message == null) {
            return context.getString(messageResId);
        }
        return message;
    }

    /**
     * Uses the same literal-first rule as getMessage, applied to the neutral button text.
     */
    public final String getNeutralText(Context context) {
        if (neutralText == null) {
            return context.getString(neutralResId);
        }
        return neutralText;
    }

    /**
     * Uses the same literal-first rule, applied to the negative button text.
     */
    public final String getNegativeText(Context context) {
        if (negativeText == null) {
            return context.getString(negativeResId);
        }
        return negativeText;
    }

    /**
     * Uses the same literal-first rule, applied to the positive button text.
     */
    public final String getPositiveText(Context context) {
        if (positiveText == null) {
            return context.getString(positiveResId);
        }
        return positiveText;
    }

    public final AppStore getStyle() {
        return this.style;
    }

    public final int getNeutralResId() {
        return neutralResId;
    }

    public final int getNegativeResId() {
        return negativeResId;
    }

    public final int getPositiveResId() {
        return positiveResId;
    }

    /**
     * Returns the id even while a literal title overrides it, so this value alone does not tell
     * what is shown.
     */
    public final int getTitleResId() {
        return titleResId;
    }

    /**
     * Uses the same literal-first rule for the title: when both title and titleResId are set,
     * title wins.
     */
    public final String getTitle(Context context) {
        if (this.title == null) {
            return context.getString(titleResId);
        }
        return this.title;
    }

    public final View getAnchorView() {
        return anchorView;
    }

    public final void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    /**
     * Each call wraps the listener in a new WeakReference. Passing null stores a reference that
     * yields null, so getListener then returns null.
     */
    public final void setListener(DialogListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public final void setMessageResId(int messageResId) {
        this.messageResId = messageResId;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setNeutralText(String neutralText) {
        this.neutralText = neutralText;
    }

    public final void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public final void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public final void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public final void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public final void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public final void setStyle(AppStore style) {
        this.style = style;
    }

    public final void setNeutralResId(int neutralResId) {
        this.neutralResId = neutralResId;
    }
}
