/*
 * Static shortcuts that show the app's dialogs on a FragmentActivity's support fragment manager.
 * Each shortcut gets the dialog through its class's getInstance() and passes it the fragment
 * manager plus the content to show: text, a preference list, an item or a callback. Overloads that
 * take int arguments treat them as string resource ids and resolve them with activity.getString
 * before passing text on.
 */
package com.jalvivo.minecraft.modboss.util;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.jalvivo.minecraft.modboss.callback.VoidCallback;
import com.jalvivo.minecraft.modboss.dialogs.ConfirmPrefsDialog;
import com.jalvivo.minecraft.modboss.dialogs.DoubleSubsDialog;
import com.jalvivo.minecraft.modboss.dialogs.ErrorDialog;
import com.jalvivo.minecraft.modboss.dialogs.InfoDialog;
import com.jalvivo.minecraft.modboss.dialogs.LikeDialog;
import com.jalvivo.minecraft.modboss.dialogs.RationaleDialog;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;

import java.util.List;

public class DialogUtil {
    /**
     * message is a string resource id; ErrorDialog receives the resolved text, not the id.
     */
    public static void showError(@NonNull final FragmentActivity activity, int message) {
        new ErrorDialog();
        ErrorDialog.getInstance().onShow(activity.getSupportFragmentManager(), activity.getString(message));
    }

    public static void showMessage(@NonNull final FragmentActivity activity, int title, int message) {
        new InfoDialog();
        InfoDialog.getInstance().onShowInfo(activity.getSupportFragmentManager(), activity.getString(title), activity.getString(message));
    }

    /**
     * Variant for text that is already resolved, such as text built at runtime; no resource lookup
     * happens.
     */
    public static void showMessage(@NonNull final FragmentActivity activity, String title, String message) {
        new InfoDialog();
        InfoDialog.getInstance().onShowInfo(activity.getSupportFragmentManager(), title, message);
    }

    /**
     * prefs is handed to ConfirmPrefsDialog exactly as given.
     */
    public static void showConfirmPrefsDialog(@NonNull final FragmentActivity activity, List<String> prefs) {
        new ConfirmPrefsDialog();
        ConfirmPrefsDialog.getInstance().onShow(activity.getSupportFragmentManager(), prefs);
    }

    /**
     * The whole content item is passed to LikeDialog, which decides what to show from it.
     */
    public static void showFirstLike(@NonNull final FragmentActivity activity, final JsonItemContent jsonItemContent) {
        new LikeDialog();
        LikeDialog.getInstance().onShow(activity.getSupportFragmentManager(), jsonItemContent);
    }

    /**
     * listener goes to RationaleDialog; when it fires is up to that dialog.
     */
    public static void showPermissionRationaleDialog(@NonNull final FragmentActivity activity, final VoidCallback listener) {
        new RationaleDialog();
        RationaleDialog.getInstance().onShow(activity.getSupportFragmentManager(), listener);
    }

    /**
     * Same as showMessage with resource ids, but callback is passed along to
     * InfoDialog.onShowCallback.
     */
    public static void showMessageCallback(@NonNull final FragmentActivity activity, int title, int message, VoidCallback callback) {
        new InfoDialog();
        InfoDialog.getInstance().onShowCallback(activity.getSupportFragmentManager(), activity.getString(title), activity.getString(message), callback);
    }

    /**
     * Unlike showError, message here is raw text and is not looked up as a resource.
     */
    public static void showErrorCallback(@NonNull final FragmentActivity activity, String message, VoidCallback callback) {
        new ErrorDialog();
        ErrorDialog.getInstance().onShow(activity.getSupportFragmentManager(), message, callback);
    }

    /**
     * This dialog takes no content, only the fragment manager.
     */
    public static void showDoubleSubsDialog(@NonNull final FragmentActivity activity) {
        new DoubleSubsDialog();
        DoubleSubsDialog.getInstance().onShow(activity.getSupportFragmentManager());
    }
}
