/*
 * Wraps an inflated detail view, looking up its title, content, hint, four info rows with their
 * divider lines and two action texts once in the constructor. Callers then fill the texts with
 * setFinalText and one of the setInfo overloads, or collapse the fill-in rows with
 * setNotNeedFillData. initLayout runs after all lookups and passes the view tree, together with
 * numberObject, to JAVATool.initViewGroupFromXML.
 */
package com.jalridex.olislibrary_v3.view.ScratchView;

import android.view.View;
import android.widget.TextView;

import com.jalridex.olislibrary_v3.R;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumberObject;

public class DetailViewTool {

    private TextView titleView;
    private TextView contentView;
    public TextView Detail_Info_Hint;
    public View view;

    private TextView nameView;
    private View line1;
    private TextView phoneView;
    private View line2;
    private TextView addressView;
    private View line3;
    private TextView birthView;
    private View line4;

    public TextView Detail_Info_Edit;
    public TextView Detail_Info_Info;

    private OlisNumberObject numberObject;

    public DetailViewTool(View view, OlisNumberObject numberObject){
        this.view = view;
        this.numberObject = numberObject;
        titleView = view.findViewById(R.id.Detail_Info_Title);
        contentView = view.findViewById(R.id.Detail_Info_Content);

        Detail_Info_Hint = view.findViewById(R.id.Detail_Info_Hint);

        nameView = view.findViewById(R.id.Detail_Info_Name);
        line1 = view.findViewById(R.id.Detail_Info_line1);
        phoneView = view.findViewById(R.id.Detail_Info_Phone);
        line2 = view.findViewById(R.id.Detail_Info_line2);
        addressView = view.findViewById(R.id.Detail_Info_Address);
        line3 = view.findViewById(R.id.Detail_Info_line3);
        birthView = view.findViewById(R.id.Detail_Info_Birth);
        line4 = view.findViewById(R.id.Detail_Info_line4);

        Detail_Info_Edit = view.findViewById(R.id.Detail_Info_Edit);
        Detail_Info_Info = view.findViewById(R.id.Detail_Info_Info);
        initLayout(view);
    }

    private void initLayout(View view) {
        // If the view contains a Detail_Info_Layout child, only that subtree goes to the helper;
        // otherwise the whole given view does. requestLayout then asks for a fresh measure and
        // layout of the result.
        if(view.findViewById(R.id.Detail_Info_Layout)!=null){
            JAVATool.initViewGroupFromXML(view.findViewById(R.id.Detail_Info_Layout), numberObject);
        }
        else {
            JAVATool.initViewGroupFromXML(view, numberObject);
        }
        view.requestLayout();
    }

    public void setFinalText(String title, String content, String hint, int color){
        titleView.setText(title);
        contentView.setText(content);
        Detail_Info_Hint.setText(hint);
        // -1 means keep the current hint color; since -1 is also the int value of opaque white,
        // that color cannot be chosen through this parameter.
        if(color!=-1){
            Detail_Info_Hint.setTextColor(color);
        }
    }

    /**
     * Full form: besides setting all four texts, it makes the address and birth rows and the third
     * and fourth lines visible, undoing setNotNeedFillData for those rows only.
     */
    public void setInfo(String nameData, String phoneData, String addressData, String birthData, int color){
        if(color!=-1){
            Detail_Info_Edit.setTextColor(color);
            Detail_Info_Info.setTextColor(color);
        }
        nameView.setText(nameData);
        phoneView.setText(phoneData);
        // Name, phone and the first two lines keep whatever visibility they had.
        line3.setVisibility(View.VISIBLE);
        line4.setVisibility(View.VISIBLE);
        addressView.setVisibility(View.VISIBLE);
        birthView.setVisibility(View.VISIBLE);
        addressView.setText(addressData);
        birthView.setText(birthData);
    }

    /**
     * Short form: sets name and phone only and leaves the visibility of the address and birth rows
     * as it is.
     */
    public void setInfo(String nameData, String phoneData, int color){
        if(color!=-1) {
            Detail_Info_Edit.setTextColor(color);
            Detail_Info_Info.setTextColor(color);
        }
        nameView.setText(nameData);
        phoneView.setText(phoneData);
    }

    /**
     * Hides every info row, all four divider lines and the edit text. It also gives the content
     * and the hint a bottom padding of numberObject.getPX(25.0F).
     */
    public void setNotNeedFillData() {
        contentView.setPadding(0,0,0,numberObject.getPX(25.0F));
        Detail_Info_Hint.setPadding(0,0,0,numberObject.getPX(25.0F));
        line1.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);
        line4.setVisibility(View.GONE);
        nameView.setVisibility(View.GONE);
        phoneView.setVisibility(View.GONE);
        addressView.setVisibility(View.GONE);
        birthView.setVisibility(View.GONE);
        Detail_Info_Edit.setVisibility(View.GONE);
    }
}
