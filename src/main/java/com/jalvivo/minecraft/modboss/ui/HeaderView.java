/*
 * An image view that each constructor fills with the header_green drawable, wrapped in a
 * TileDrawable with REPEAT tile mode.
 */
package com.jalvivo.minecraft.modboss.ui;

import android.content.Context;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.jalvivo.minecraft.modboss.R;

public class HeaderView extends androidx.appcompat.widget.AppCompatImageView {
    public HeaderView(Context context) {
        super(context);
        setImageDrawable(new TileDrawable(getContext().getDrawable(R.drawable.header_green), Shader.TileMode.REPEAT));
    }

    public HeaderView(Context context, AttributeSet attrs) {
        // The constructors chain, so building through this one sets a new tiled drawable three
        // times, once per constructor level. The drawable from this line is the one that remains.
        this(context, attrs, 0);
        setImageDrawable(new TileDrawable(getContext().getDrawable(R.drawable.header_green), Shader.TileMode.REPEAT));
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr){
        this(context, attrs, defStyleAttr, 0);
        setImageDrawable(new TileDrawable(getContext().getDrawable(R.drawable.header_green), Shader.TileMode.REPEAT));
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr);
        setImageDrawable(new TileDrawable(getContext().getDrawable(R.drawable.header_green), Shader.TileMode.REPEAT));
    }
}
