/*
 * Drives an input form with name, phone, an optional address and a birth date picked from a
 * dialog, plus a progress bar. Callers read values through the getters, test them with the isEmpty
 * methods and shake any field that fails. While work runs they can disable the inputs and fade
 * them out as the progress bar fades in. The address and birth checks only count after
 * showAddressAndBirth, the single place that sets isAddressAndBirth.
 */
package com.jalridex.olislibrary_v3.view.ScratchView;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalridex.olislibrary_v3.R;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumberObject;
import com.jalridex.olislibrary_v3.view.DialogFragment.DatePickerFragment;
import com.jalridex.olislibrary_v3.view.OnSingleClickListener;

public class EditViewTool {
    public View view;

    private final TextView titleView;
    private final TextView contentView;
    private final TextView hintView;
    private final TextView birthView;
    private final EditText nameEdit;
    private final EditText phoneEdit;
    private final EditText addressEdit;
    private final ProgressBar progressBar;
    private final OlisNumberObject numberObject;

    /**
     * Set only by showAddressAndBirth and never cleared here; while false, the address and birth
     * empty checks always return false.
     */
    public boolean isAddressAndBirth = false;

    public void showAddressAndBirth(){
        isAddressAndBirth = true;
        phoneEdit.setBackgroundColor(0xffffffff);
        addressEdit.setVisibility(View.VISIBLE);
        birthView.setVisibility(View.VISIBLE);
    }

    public EditViewTool(final FragmentActivity activity, View view, OlisNumberObject numberObject){
        this.view = view;
        this.numberObject = numberObject;
        titleView = view.findViewById(R.id.Detail_Edit_Title);
        contentView = view.findViewById(R.id.Detail_Edit_Content);
        hintView = view.findViewById(R.id.Detail_Edit_Hint);
        nameEdit = view.findViewById(R.id.Detail_Edit_Name);
        phoneEdit = view.findViewById(R.id.Detail_Edit_Phone);
        addressEdit = view.findViewById(R.id.Detail_Edit_Address);
        birthView = view.findViewById(R.id.Detail_Edit_Birth);
        progressBar = view.findViewById(R.id.ProgressBar);

        // Tapping the birth field opens the date picker seeded with the field's current text, and
        // the picked date string replaces that text. The activity is captured so the dialog can be
        // shown from it.
        birthView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                DatePickerFragment.showInstance(activity, birthView.getText().toString(), new DatePickerFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day, String mDate) {
                        birthView.setText(mDate);
                    }
                });
            }
        });

        initLayout(view);
    }

    private void initLayout(View view) {
        // If the view contains an EditView child, only that subtree goes to the helper; otherwise
        // the whole given view does, and requestLayout then asks for a fresh measure.
        if(view.findViewById(R.id.EditView)!=null){
            JAVATool.initViewGroupFromXML(view.findViewById(R.id.EditView), numberObject);
        }
        else {
            JAVATool.initViewGroupFromXML(view, numberObject);
        }
        view.requestLayout();
    }

    public void setFinalText(String title, String content, String hint, int color){
        titleView.setText(title);
        contentView.setText(content);
        hintView.setText(hint);
        // -1 keeps the current hint color, so opaque white, whose int value is also -1, cannot be
        // set here.
        if(color!=-1){
            hintView.setTextColor(color);
        }
        // A null or empty hint hides the hint view; this method only ever sets GONE, never
        // VISIBLE.
        if(hint==null||"".equals(hint)){
            hintView.setVisibility(View.GONE);
        }
    }

    public String getName(){
        return nameEdit.getText().toString();
    }
    public String getPhone(){
        return phoneEdit.getText().toString();
    }
    public String getAddress(){
        return addressEdit.getText().toString();
    }
    public String getBirth(){
        return birthView.getText().toString();
    }

    public boolean isEmptyName(){
        return JAVATool.isStringAllEmpty(nameEdit);
    }
    public boolean isEmptyPhone(){
        return JAVATool.isStringAllEmpty(phoneEdit);
    }
    /**
     * Returns false while the optional rows are not in use, so a caller can check every field
     * without knowing which ones are shown.
     */
    public boolean isEmptyAddress(){
        if(isAddressAndBirth) {
            return JAVATool.isStringAllEmpty(addressEdit);
        }
        return false;
    }
    public boolean isEmptyBirth(){
        if(isAddressAndBirth) {
            return JAVATool.isStringAllEmpty(birthView);
        }
        return false;
    }

    public void shakeName(float step){
        shakeView(nameEdit, step);
    }
    public void shakePhone(float step){
        shakeView(phoneEdit, step);
    }
    public void shakeAddress(float step){
        shakeView(addressEdit, step);
    }
    public void shakeBirth(float step){
        shakeView(birthView, step);
    }

    private void shakeView(final View view, final float step) {
        // Swings translationX between -step and step; with 4 reverse repeats that is five 80 ms
        // passes (400 ms) ending at +step. With step 10 the field moves 10 px each way.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", -step, step);
        animator.setRepeatCount(4);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setDuration(80);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(view!=null) {
                    // After the swing, one more 80 ms pass runs from -step to 0 so the field comes
                    // to rest at its original position.
                    ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "translationX", -step, 0);
                    animator2.setDuration(80);
                    animator2.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Clears all four fields, including address and birth even when they are hidden.
     */
    public void emptyAll() {
        nameEdit.setText("");
        phoneEdit.setText("");
        addressEdit.setText("");
        birthView.setText("");
    }

    /**
     * A disabled view receives no clicks, so disabling birthView also stops it from opening the
     * date picker.
     */
    public void setEnabled(boolean enabled) {
        nameEdit.setEnabled(enabled);
        phoneEdit.setEnabled(enabled);
        addressEdit.setEnabled(enabled);
        birthView.setEnabled(enabled);
    }

    /**
     * Cross-fades: the progress bar takes alpha and the inputs take 1 - alpha. So 0 shows only the
     * form, 1 shows only the progress bar, and 0.3 gives 0.3 and 0.7.
     */
    public void setAlpha(float alpha){
        progressBar.setAlpha(alpha);
        nameEdit.setAlpha(1-alpha);
        phoneEdit.setAlpha(1-alpha);
        addressEdit.setAlpha(1-alpha);
        birthView.setAlpha(1-alpha);
    }
}
