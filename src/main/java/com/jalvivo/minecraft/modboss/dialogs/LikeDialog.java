/*
 * Dialog for a single item with a one-shot like animation, a button that closes it and a button
 * that opens ActivityItem for that item. onShow keeps the item and onSaveInstanceState stores its
 * JSON text. onCreateView parses that text back when the fragment is recreated without the field.
 */
package com.jalvivo.minecraft.modboss.dialogs;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.activity.ActivityItem;
import com.jalvivo.minecraft.modboss.json.SerializableJSONObject;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeDialog extends DialogFragment
{
    JsonItemContent mItem = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public static LikeDialog getInstance()
    {
        return new LikeDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_like, container, false);
        Button btnContinue = v.findViewById(R.id.btnContinue);
        if (btnContinue != null) btnContinue.setOnClickListener(
                view->dismiss());

        // Runs only when mItem is still null and the bundle holds the item JSON saved in
        // onSaveInstanceState; a parse failure is printed and mItem stays null.
        if (mItem == null && savedInstanceState != null && savedInstanceState.getString("item") != null)
        {
            try
            {
                mItem = new JsonItemContent(new JSONObject(savedInstanceState.getString("item")));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        Button btn_library = v.findViewById(R.id.btnLibrary);
        if (btn_library != null) btn_library.setOnClickListener(view ->
        {
            // Dismisses first, then starts ActivityItem with the item's JSON wrapped in
            // SerializableJSONObject under the ActivityItem.ITEM_JSON key.
            dismiss();
            Intent intent = new Intent(getContext(), ActivityItem.class);
            intent.putExtra(ActivityItem.ITEM_JSON, new SerializableJSONObject(mItem.getJsonObject()));
            getContext().startActivity(intent);
        });

        LottieAnimationView animLike = v.findViewById(R.id.animLike);
        // Plays once, since no repeat settings are applied, unlike the looping animations in the
        // other dialogs.
        if (animLike != null) animLike.playAnimation();
        return v;
    }

    public void onShow(FragmentManager manager, JsonItemContent item)
    {
        mItem = item;
        FragmentTransaction transaction = manager.beginTransaction();
        if (transaction != null)
        {
            transaction.add(this, "like_dialog");
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out)
    {
        super.onSaveInstanceState(out);
        // Stores the item as JSON text, which onCreateView turns back into a JsonItemContent.
        out.putString("item", mItem.mJSONObject.toString());
    }
}
