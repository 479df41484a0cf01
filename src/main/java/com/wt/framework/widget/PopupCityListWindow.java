/*
 * Lets the user pick a province, city and district from nested lists loaded once from an asset.
 * The three NumberPickers are chained. Changing the province refills the city wheel, which in turn
 * refills the district wheel, and each refilled wheel starts at its first entry. This keeps the
 * three picker values valid indices into the current lists, and the confirm button reads them back
 * into the loaded tree.
 */
package com.wt.framework.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wt.framework.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import kankan.wheel.widget.WheelCityListener;

/**
 * Bottom popup with three wheels, province / city / district, read from the asset
 * province_data.json. "完成" reports the picked names and the district's postal code to the
 * listener; "取消" or a tap above the panel closes it.
 */
public class PopupCityListWindow extends PopupWindow {

    private static final String DATA_ASSET = "province_data.json";

    /**
     * Parsed tree, indexed by the province picker's value; its cities and districts are indexed by
     * the values of the other two pickers.
     */
    private List<Province> mProvinces;
    private final NumberPicker mProvincePicker;
    private final NumberPicker mCityPicker;
    private final NumberPicker mDistrictPicker;

    public PopupCityListWindow(Context context, final WheelCityListener listener) {
        super(context);
        // The Material theme gives the pickers their wheel look whatever the app's theme is.
        final View inflate = View.inflate(new ContextThemeWrapper(context, android.R.style.Theme_Material_Light),
                R.layout.popup_city_list, null);
        setContentView(inflate);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The window fills the screen with a dimmed background, so the area above the panel can be
        // touched to close it.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.PopupBottomAnimation);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        inflate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a release above the top of pop_layout dismisses; returning true consumes
                // every touch that reaches the root view.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && event.getY() < inflate.findViewById(R.id.pop_layout).getTop()) {
                    dismiss();
                }
                return true;
            }
        });

        mProvinces = loadProvinces(context);
        mProvincePicker = (NumberPicker) inflate.findViewById(R.id.id_province);
        mCityPicker = (NumberPicker) inflate.findViewById(R.id.id_city);
        mDistrictPicker = (NumberPicker) inflate.findViewById(R.id.id_district);
        String[] names = new String[mProvinces.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = mProvinces.get(i).name;
        }
        setValues(mProvincePicker, names);
        // Fills the city and district wheels for the first province before any change listener is
        // attached.
        updateCities();
        mProvincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateCities();
            }
        });
        mCityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDistricts();
            }
        });

        inflate.findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        inflate.findViewById(R.id.ll_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each picker value is an index: values 2, 0, 3 pick the fourth district of the
                // first city of the third province.
                Province province = mProvinces.get(mProvincePicker.getValue());
                City city = province.city.get(mCityPicker.getValue());
                District district = city.district.get(mDistrictPicker.getValue());
                dismiss();
                listener.setResult(province.name, city.name, district.name, district.zipcode);
            }
        });
    }

    /** Fills the city wheel for the picked province, starting at its first city. */
    private void updateCities() {
        List<City> cities = mProvinces.get(mProvincePicker.getValue()).city;
        String[] names = new String[cities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.get(i).name;
        }
        setValues(mCityPicker, names);
        updateDistricts();
    }

    /** Fills the district wheel for the picked city, starting at its first district. */
    private void updateDistricts() {
        // Both indices are read fresh, so this also works after updateCities has just reset the
        // city wheel to 0.
        List<District> districts = mProvinces.get(mProvincePicker.getValue()).city.get(mCityPicker.getValue()).district;
        String[] names = new String[districts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = districts.get(i).name;
        }
        setValues(mDistrictPicker, names);
    }

    private static void setValues(NumberPicker picker, String[] names) {
        // The old names go first, so a shorter list never falls outside the range.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // Every province needs at least one city and every city at least one district, since an
        // empty list would make the maximum -1.
        picker.setMaxValue(names.length - 1);
        // The names are set only after the new range, which they must cover: 5 names for min 0 and
        // max 4.
        picker.setDisplayedValues(names);
        picker.setValue(0);
        picker.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the picker's text field from taking focus and opening
        // the keyboard.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    private static List<Province> loadProvinces(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(DATA_ASSET), "UTF-8")) {
            return new Gson().fromJson(reader, new TypeToken<List<Province>>() {
            }.getType());
        } catch (IOException e) {
            // A missing or unreadable asset makes the constructor fail rather than show an empty
            // popup.
            throw new IllegalStateException("cannot read " + DATA_ASSET, e);
        }
    }

    /**
     * The field names match the keys of the JSON asset, which Gson fills by reflection.
     */
    private static class Province {
        String name;
        List<City> city;
    }

    private static class City {
        String name;
        List<District> district;
    }

    private static class District {
        String name;
        String zipcode;
    }
}
