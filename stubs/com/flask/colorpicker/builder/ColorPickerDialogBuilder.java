// Stand-in for a colour-picker dialog library (not served by any registry): builder of a dialog
// that offers `density` colours (evenly spaced hues) as swatches; tapping a swatch selects it and
// the positive button hands the selected colour and the offered colours to its listener.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;

public class ColorPickerDialogBuilder {

    public Context context;
    public String title;
    public ColorPickerView.WHEEL_TYPE wheelType = ColorPickerView.WHEEL_TYPE.FLOWER;
    public int density = 10;
    public String positiveText;
    public ColorPickerClickListener positiveListener;
    public String negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public Integer[] colors;
    public int selectedColor;
    public View[] swatches;

    public ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    /**
     * Lays out density swatches of evenly spaced hues in a four-column grid instead of the
     * library's drawn wheel; with density 10 the hues are 0, 36, 72 and so on up to 324 degrees,
     * all at full saturation and value.
     */
    public AlertDialog build() {
        colors = new Integer[density];
        for (int i = 0; i < density; i++) {
            colors[i] = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
        }
        selectedColor = colors[0];

        float dp = context.getResources().getDisplayMetrics().density;
        int size = (int) (48 * dp);
        int margin = (int) (6 * dp);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        swatches = new View[density];
        for (int i = 0; i < density; i++) {
            View swatch = new View(context);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(params);
            swatch.setContentDescription("colour " + i);
            final int index = i;
            swatch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    select(index);
                }
            });
            swatches[i] = swatch;
            grid.addView(swatch);
        }
        select(0);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(grid);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                positiveListener.onClick(dialog, selectedColor, colors);
            }
        });
        builder.setNegativeButton(negativeText, negativeListener);
        return builder.create();
    }

    /** Selects the swatch at index; the selected one is outlined in black. */
    public void select(int index) {
        selectedColor = colors[index];
        for (int i = 0; i < swatches.length; i++) {
            GradientDrawable drawable = new GradientDrawable();
            // wheelType only picks an oval or square swatch here, where the library uses it to
            // draw a flower or circle wheel.
            drawable.setShape(wheelType == ColorPickerView.WHEEL_TYPE.CIRCLE ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            drawable.setColor(colors[i]);
            if (i == index) {
                drawable.setStroke((int) (3 * context.getResources().getDisplayMetrics().density), Color.BLACK);
            }
            swatches[i].setBackground(drawable);
            swatches[i].setSelected(i == index);
        }
    }
}
