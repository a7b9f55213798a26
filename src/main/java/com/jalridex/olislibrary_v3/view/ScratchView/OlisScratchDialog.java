/*
 * Shows a full-screen scratch-card dialog: the card front is a ScratchView over an image, and a
 * Y-axis flip reveals either an entry form or a detail page on the back, with an info panel that
 * slides in beside the card. Callers chain the setters before show, because the values they store
 * are read only in onCreate and onCreateView. onCreate fills in default sizes; onCreateView then
 * binds the views, lays them out, builds five Rebound springs and a Back-key handler, and posts
 * OnInit. Methods such as setScratchFinal, showDetailInfo and showRedeemed touch those views and
 * springs, so they belong in OnInit or later. Each animation is a spring whose end value, 0 or 1,
 * is the state, and its listener maps the current value onto alpha, scale, rotation or
 * translation.
 */
package com.jalridex.olislibrary_v3.view.ScratchView;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalridex.olislibrary_v3.R;
import com.jalridex.olislibrary_v3.image.ImageTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumberObject;
import com.jalridex.olislibrary_v3.tool.ViewTools;

public class OlisScratchDialog extends DialogFragment {
    private ImageView      behindBackView;
    /**
     * -1 means no color was set, and initSprings checks for exactly that value. A color whose int
     * is -1 (opaque white, 0xFFFFFFFF) is therefore treated as unset and leaves the background as
     * it is.
     */
    private int            behindBackColor = -1;
    private Bitmap         behindBackBitmap;
    private RelativeLayout scratchLayout;
    private ScratchViewTool scratchTool;
    private EditViewTool   editTool;
    private DetailViewTool detailTool;
    private RelativeLayout controlLayout;
    private TextView       hintText;
    private ImageView      prevIcon, closeIcon;
    private TextView       sendText;
    private ScrollView     scratchScroll, infoScroll;
    private TextView       infoText;

    /**
     * Chooses which back-side page the flip reveals. Only detailSpring changes it, to pageDetail
     * at end 1 and pageEdit at end 0.
     */
    private int  currentPage  = 0;
    /**
     * These are final fields with constant initializers, so they can serve as the case labels in
     * the rotateSpring switch.
     */
    private final int pageEdit   = 0;
    private final int pageDetail = 1;
    private OnSendListener    sendListener;
    private OnNextListener    nextListener;
    private OnInitListener    initListener;
    private OlisNumberObject sizeAdapter;

    private Spring dismissSpring, rotateSpring, uploadSpring, detailSpring, infoSpring;
    private String infoMessage = "";

    /**
     * When false, flipping to the back jumps detailSpring to 1 so the detail page shows instead of
     * the form. Only setScratchFinal sets it.
     */
    private boolean needFillData = true;

    public OlisScratchDialog setBehindStatusBar() {
        this.behindStatusBar = true;
        return this;
    }

    /**
     * The flag and URL travel in the arguments Bundle, and onCreate reads them back.
     * isAddressAndBirth decides whether the form shows address and birth fields and which OnSend
     * overload the send button calls.
     */
    public static OlisScratchDialog showAddressAndBirth(String noHitUrl) {
        Bundle args = new Bundle();
        args.putBoolean("isAddressAndBirth", true);
        args.putString("nohiturl", noHitUrl);
        OlisScratchDialog fragment = new OlisScratchDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        // These springs are created in onCreateView, so they exist here. Removing their listeners
        // stops later spring ticks from touching views that are being destroyed.
        dismissSpring.removeAllListeners();
        rotateSpring.removeAllListeners();
        uploadSpring.removeAllListeners();
        detailSpring.removeAllListeners();
        infoSpring.removeAllListeners();
        super.onDestroyView();
    }

    public OlisScratchDialog setDialogBehindBack(int color) {
        behindBackColor = color;
        return this;
    }

    /**
     * initSprings applies the bitmap after the color, so when both are set the bitmap background
     * is applied last.
     */
    public OlisScratchDialog setDialogBehindBack(Bitmap bm) {
        behindBackBitmap = bm;
        return this;
    }

    /**
     * A value left at 0 is replaced in initSizes by a getPX-based default. A caller can therefore
     * override any subset of these through setWidthHeight.
     */
    private int scratchViewWidth  = 0,
                scratchViewHeight = 0,
                padding           = 0,
                scratchWidth      = 0,
                scratchHeight     = 0;

    public OlisScratchDialog setWidthHeight(int scratchViewWidth, int scratchViewHeight, int scratchWidth, int scratchHeight, int padding) {
        this.scratchViewWidth = scratchViewWidth;
        this.scratchViewHeight = scratchViewHeight;
        this.scratchWidth = scratchWidth;
        this.scratchHeight = scratchHeight;
        this.padding = padding;
        return this;
    }

    private Drawable scratchCardDrawable;

    public OlisScratchDialog setScratchCard(Drawable d) {
        scratchCardDrawable = d;
        return this;
    }

    private Bitmap   imageBitmap;
    private String   imageUrl;
    private Drawable scratchSurfaceDrawable;

    /**
     * setupScratch prefers imageBitmap over imageUrl. If neither overload was called, the dialog
     * dismisses itself while its view is being built.
     */
    public OlisScratchDialog setImage(String image, Drawable surfaceDrawable) {
        imageUrl = image;
        scratchSurfaceDrawable = surfaceDrawable;
        return this;
    }

    public OlisScratchDialog setImage(Drawable image, Drawable surfaceDrawable) {
        imageBitmap = ImageTool.Drawable2Bitmap(image);
        scratchSurfaceDrawable = surfaceDrawable;
        return this;
    }

    /**
     * hintMessage is the first text of the hint line. scratchMoreText replaces it once the
     * scratch-more threshold is reached. setScratchFinal shows hintAction.
     */
    private String hintMessage = "", scratchMoreText = "", hintAction = "";

    private float scratchMorePercent = 0;

    public OlisScratchDialog setHint(String hintMessage, String hintAction) {
        this.hintMessage = hintMessage;
        this.hintAction = hintAction;
        return this;
    }


    /**
     * Passed to the scratch tool in setupScratch. When its threshold fires, the listener swaps the
     * hint text to the given text.
     */
    public OlisScratchDialog setScratchMore(float percent, String text) {
        scratchMorePercent = percent;
        scratchMoreText = text;
        return this;
    }

    private String finalTitle    = "",
                   finalSubtitle = "",
                   finalDetail   = "";
    private int    finalColor    = Color.WHITE;

    /**
     * The same three strings and color go to both the edit page and the detail page, in
     * setupEditFinal and setupDetailViews.
     */
    public OlisScratchDialog setFinalText(String title, String subTitle, String detail) {
        finalTitle = title;
        finalSubtitle = subTitle;
        finalDetail = detail;
        return this;
    }

    public OlisScratchDialog setFinalText(String title, String subTitle, String detail, int color) {
        setFinalText(title, subTitle, detail);
        finalColor = color;
        return this;
    }

    public OlisScratchDialog setInfoText(String info) {
        infoMessage = info;
        return this;
    }

    private float                    scratchPercent;
    private ScratchView.OnScratchListener scratchListener;

    /**
     * Stored only, then handed to scratchTool in setupScratch. Calling this after the view is
     * created has no effect on the current view.
     */
    public OlisScratchDialog setOnScratchListener(float percent, ScratchView.OnScratchListener listener) {
        scratchPercent = percent;
        scratchListener = listener;
        return this;
    }

    private String sendLabel = "";

    public OlisScratchDialog setOnSendListener(String sendLabel, OnSendListener listener) {
        this.sendLabel = sendLabel;
        sendListener = listener;
        return this;
    }

    public OlisScratchDialog setmOnNextListener(OnNextListener listener) {
        nextListener = listener;
        return this;
    }

    public OlisScratchDialog setOnInitListener(OnInitListener listener) {
        initListener = listener;
        return this;
    }

    /**
     * Commits a transaction tagged with the class name. Any exception from the commit is printed
     * and swallowed, so the same instance is returned even when nothing was shown.
     */
    public OlisScratchDialog show(FragmentActivity activity) {
        try {
            show(activity.getSupportFragmentManager()
                    .beginTransaction(), OlisScratchDialog.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Needs detailTool, hintText, prevIcon and sendText, so it must run after onCreateView,
     * typically from OnInit or a scratch listener. The addressAndBirth argument only picks the
     * hint icon and behaviour; which OnSend overload runs still depends on the isAddressAndBirth
     * field from the arguments.
     */
    public void setScratchFinal(boolean addressAndBirth, boolean needFillData) {
        this.needFillData = needFillData;
        // Without data entry the info hint on the detail page stays only if there is detail text.
        // With data entry the hint is always hidden.
        if (!needFillData) {
            detailTool.setNotNeedFillData();
            if (finalDetail == null || "".equals(finalDetail)) {
                detailTool.Detail_Info_Hint.setVisibility(View.GONE);
            }
        } else {
            detailTool.Detail_Info_Hint.setVisibility(View.GONE);
        }
        // In this branch the hint and the back arrow both toggle the flip, and the send button
        // validates the form.
        if (addressAndBirth) {
            Drawable nextIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_next, null);
            if (nextIcon != null) {
                nextIcon.setBounds(0, 0, sizeAdapter.getPX(24f), sizeAdapter.getPX(40f));
            }
            hintText.setCompoundDrawables(null, null, nextIcon, null);
            hintText.setText(hintAction);
            hintText.setOnClickListener(toggleClickListener);
            prevIcon.setOnClickListener(toggleClickListener);
            sendText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean showAlert = false;
                    // This is integer arithmetic before the widening to float. For example,
                    // padding 30 gives 60 / 3 = 20, and padding 31 gives 62 / 3 = 20 as well.
                    float shakeDistance = padding * 2 / 3;
                    // Each check runs on its own, so every empty field shakes in the same tap
                    // rather than only the first one.
                    if (editTool.isEmptyName()) {
                        editTool.shakeName(shakeDistance);
                        showAlert = true;
                    }
                    if (editTool.isEmptyPhone()) {
                        editTool.shakePhone(shakeDistance);
                        showAlert = true;
                    }
                    if (editTool.isEmptyAddress()) {
                        editTool.shakeAddress(shakeDistance);
                        showAlert = true;
                    }
                    if (editTool.isEmptyBirth()) {
                        editTool.shakeBirth(shakeDistance);
                        showAlert = true;
                    }
                    if (!showAlert && sendListener != null) {
                        if (isAddressAndBirth) {
                            sendListener.OnSend(editTool.getName(), editTool.getPhone(),
                                                editTool.getAddress(), editTool.getBirth());

                        } else {
                            sendListener.OnSend(editTool.getName(), editTool.getPhone());
                        }
                        // The fields are cleared only after the listener has returned, so the
                        // listener gets the entered values. Nothing is cleared when validation
                        // fails or no listener is set.
                        editTool.emptyAll();
                    }
                }
            });
        } else {
            // This local shadows the closeIcon field. Only the hint text gets this drawable.
            Drawable closeIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_close, null);
            closeIcon.setBounds(0, 0, sizeAdapter.getPX(40f), sizeAdapter.getPX(40f));
            hintText.setCompoundDrawables(null, null, closeIcon, null);
            hintText.setText(hintAction);
            hintText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
        }
    }

    public void removeScratchView() {
        scratchTool.mScratchView.setVisibility(View.GONE);
    }

    /**
     * Drives uploadSpring to 1. When the end state changes, its listener disables the form and the
     * back arrow until hideUploadData, or until detailSpring reaches rest at 1.
     */
    public void showUploadData() {
        uploadSpring.setEndValue(1);
    }

    public void hideUploadData() {
        uploadSpring.setEndValue(0);
    }

    /**
     * Passes -1 as the color to the three-argument overload.
     */
    public void showDetailInfo(String name, String phone) {
        showDetailInfo(name, phone, -1);
    }

    public void showDetailInfo(String name, String phone, String address, String birth, int color) {
        rotateToDetail();
        detailTool.setInfo(name, phone, address, birth, color);
        showDetailInfo();
    }

    public void showDetailInfo(String name, String phone, int color) {
        rotateToDetail();
        detailTool.setInfo(name, phone, color);
        showDetailInfo();
    }

    /**
     * Unlike the other overloads, this one blanks the name and phone and does not move
     * detailSpring. The back side therefore shows whichever page currentPage already selects.
     */
    public void showDetailInfo(int color) {
        rotateToDetail();
        detailTool.setInfo("", "", color);
    }

    /**
     * Only the end value is set here. The rotateSpring listener swaps the front and back views
     * halfway through the turn.
     */
    public void rotateToDetail() {
        rotateSpring.setEndValue(1);
    }

    public void rotateToScratch() {
        rotateSpring.setEndValue(0);
    }

    /**
     * Clears the trailing icon and replaces any earlier hint click handler. The TextView is
     * returned so the caller can style it further.
     */
    public TextView showRedeemNow(String msg, View.OnClickListener clickListener) {
        hintText.setText(msg);
        hintText.setCompoundDrawables(null, null, null, null);
        setHintClick(clickListener);
        return hintText;
    }

    public TextView showRedeemed(String msg) {
        hintText.setText(msg);
        hintText.setCompoundDrawables(null, null, null, null);
        setHintClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        closeIcon.setVisibility(View.VISIBLE);
        // This replaces the listener set in layoutViews. From here on the close icon dismisses the
        // dialog even while the info panel is open.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return hintText;
    }

    public void setHintClick(View.OnClickListener l) {
        hintText.setOnClickListener(l);
    }

    /**
     * On this spring's end-state change, detailSpring sets currentPage and shows the incoming
     * page. When it comes to rest, it hides the outgoing page.
     */
    public void showDetailInfo() {
        detailSpring.setEndValue(1);
    }

    public void hideDetailInfo() {
        detailSpring.setEndValue(0);
    }

    private String  noHitUrl        = "";
    private boolean behindStatusBar = false;
    private boolean isAddressAndBirth = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here rather than in the factory. This way the flag and URL are also
        // available when the fragment is built from saved arguments.
        JAVATool.setFullScreenDialogFragment(this);
        if (getArguments() != null) {
            isAddressAndBirth = getArguments().getBoolean("isAddressAndBirth", false);
            noHitUrl = getArguments().getString("nohiturl", "");
        }

        // sizeAdapter has to exist before initSizes and before every getPX call in the view setup.
        sizeAdapter = new OlisNumberObject().init(getActivity(), 640f, 1136f);
        initSizes();
    }

    private void initSizes() {
        // With nothing set, the defaults are getPX(500) by getPX(800) for the card, getPX(460) by
        // getPX(640) for the scratch area, and getPX(30) padding.
        if (scratchViewWidth == 0) {
            scratchViewWidth = sizeAdapter.getPX(500f);
        }
        if (scratchViewHeight == 0) {
            scratchViewHeight = sizeAdapter.getPX(800f);
        }
        if (scratchWidth == 0) {
            scratchWidth = sizeAdapter.getPX(460f);
        }
        if (scratchHeight == 0) {
            scratchHeight = sizeAdapter.getPX(640f);
        }
        if (padding == 0) {
            padding = sizeAdapter.getPX(30f);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.olis_scratch_dialog, container, false);

        if (behindStatusBar) {
            JAVATool.setDialogFragmentBehindStatusBar(this);
        }

        // The order matters. bindViews fills the fields that layoutViews configures, and
        // initSprings needs the bound views for its background. setupScratch may dismiss before
        // the springs exist, which the dismissAllowingStateLoss override handles.
        bindViews(view);
        layoutViews();
        initSprings();
        setupKeyListener();

        // The post runs after onCreateView has returned and every view and spring field is set.
        // OnInit can then call the public methods that use them.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (initListener != null) {
                    initListener.OnInit();
                }
            }
        });
        return view;
    }

    private void bindViews(View view) {
        behindBackView = view.findViewById(R.id.BehindBack);

        infoScroll = view.findViewById(R.id.Info_Scroll);
        infoText = view.findViewById(R.id.Info);

        scratchScroll = view.findViewById(R.id.Scratch_Scroll);
        scratchLayout = view.findViewById(R.id.ScratchLayout);
        // The scratch area size comes from initSizes, which ran in onCreate, so it is already
        // final here.
        scratchTool = new ScratchViewTool(requireActivity(), view.findViewById(R.id.ScratchView), scratchWidth, scratchHeight);

        editTool = new EditViewTool(getActivity(), view.findViewById(R.id.EditView), sizeAdapter);

        detailTool = new DetailViewTool(view.findViewById(R.id.DetailView), sizeAdapter);

        // isAddressAndBirth was read from the arguments in onCreate, before this runs.
        if (this.isAddressAndBirth) {
            editTool.showAddressAndBirth();
        }

        controlLayout = view.findViewById(R.id.ControlLayout);
        hintText = view.findViewById(R.id.Hint);
        sendText = view.findViewById(R.id.Send);
        prevIcon = view.findViewById(R.id.icon_prev);
        closeIcon = view.findViewById(R.id.icon_close);
    }

    private void layoutViews() {
        // The bottom padding is 0, so the control row below the scratch area reaches the card's
        // bottom edge.
        scratchLayout.setPadding(padding, padding, padding, 0);
        scratchLayout.getLayoutParams().width = scratchViewWidth;
        scratchLayout.getLayoutParams().height = scratchViewHeight;
        // A tap on the card only closes the info panel. It does nothing when the panel is already
        // closed.
        scratchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoSpring.setEndValue(0);
            }
        });
        if (scratchCardDrawable != null) {
            JAVATool.setBackground(scratchLayout, scratchCardDrawable);
        }

        ((RelativeLayout.LayoutParams) hintText.getLayoutParams()).topMargin = padding / 2;
        // The address-and-birth layout uses a smaller hint size, 24 units against 30, for its
        // longer action text.
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.getPX(isAddressAndBirth ? 24 : 30));
        hintText.setText(hintMessage);

        // The right padding of getPX(40) inside a width of getPX(64) leaves about 24 units for the
        // arrow image.
        prevIcon.setPadding(0, 0, sizeAdapter.getPX(40f), 0);
        prevIcon.getLayoutParams().width = sizeAdapter.getPX(64f);
        prevIcon.getLayoutParams().height = sizeAdapter.getPX(40f);

        closeIcon.getLayoutParams().width = closeIcon.getLayoutParams().height = sizeAdapter.getPX(40f);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap closes an open info panel. Only a tap with the panel closed
                // dismisses the dialog.
                if (infoSpring.getEndValue() != 0) {
                    infoSpring.setEndValue(0);
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });

        ((RelativeLayout.LayoutParams) sendText.getLayoutParams()).topMargin = padding / 2;
        sendText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.getPX(30));
        sendText.setText(sendLabel);

        // The control row takes the card height left below the scratch area and top padding. With
        // the defaults this is getPX(800) - getPX(640) - getPX(30), about the px for 130 units.
        controlLayout.getLayoutParams().height = scratchViewHeight - scratchHeight - padding;

        setupScratch();
        setupEditFinal();
        setupDetailViews();
        setupInfo();
    }

    private void setupScratch() {
        // An image set directly is used at once. A URL is loaded asynchronously, and the scratch
        // tool gets the bitmap only when loading completes.
        if (imageBitmap != null) {
            scratchTool.setImageBitmap(imageBitmap, noHitUrl);

        } else if (!JAVATool.isStringEmpty(imageUrl)) {
            ImageTool.getInstance()
                    .loadImage(imageUrl, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            scratchTool.setImageBitmap(loadedImage, noHitUrl);
                        }
                    });
        } else {
            // With no image the dialog dismisses. The springs do not exist yet, so the override
            // removes the fragment immediately.
            dismissAllowingStateLoss();
        }
        scratchTool.setScratchSurfaceDrawable(scratchSurfaceDrawable);
        scratchTool.setOnScratchMoreListener(scratchMorePercent, new ScratchView.OnScratchMoreListener() {
            @Override
            public void OnScratchMore() {
                hintText.setText(scratchMoreText);
            }
        });
        scratchTool.setOnScratchListener(scratchPercent, scratchListener);
    }

    private void setupEditFinal() {
        editTool.setFinalText(finalTitle, finalSubtitle, finalDetail, finalColor);
    }

    private void setupDetailViews() {
        detailTool.setFinalText(finalTitle, finalSubtitle, finalDetail, finalColor);
        // From the detail page, the edit control crossfades back to the form through detailSpring,
        // without flipping the card.
        detailTool.Detail_Info_Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDetailInfo();
            }
        });
        detailTool.Detail_Info_Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfo();
            }
        });
    }

    public void showInfo() {
        infoSpring.setEndValue(1);
    }

    private void setupInfo() {
        // The info panel starts at scale 0, so it stays invisible until infoSpring rises.
        ViewTools.setScale(infoScroll, 0);
        // This local shadows the padding field. It centres the text block vertically against the
        // card: for example, a screen height of 1920 px and a card of 1100 px give (1920 - 1100) /
        // 2 = 410 px above and below.
        int padding = (sizeAdapter.getScreenHeight() - scratchViewHeight) / 2;

        infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.getPX(24));
        infoText.setPadding(sizeAdapter.getPX(145f), padding, sizeAdapter.getPX(45f), padding);
        infoText.setText(infoMessage);
        infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoSpring.setEndValue(0);
            }
        });
    }

    private void initSprings() {
        if (behindBackColor != -1) {
            behindBackView.setBackgroundColor(behindBackColor);
        }
        if (behindBackBitmap != null) {
            JAVATool.setBackground(behindBackView, ImageTool.Bitmap2Drawable(getActivity(), behindBackBitmap));
        }

        // A new Rebound spring rests at 0. Setting the end value to 1 here plays the opening
        // animation, which fades in the backdrop and scales up the card. Tension 100 with friction
        // 10 lets it swing past 1 before settling.
        dismissSpring = SpringSystem.create()
                .createSpring()
                .setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(100, 10))
                .addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        float value = (float) spring.getCurrentValue();
                        // Closing is finished when the spring is heading to 0 and reaches or
                        // passes it. Calling the superclass method directly avoids the animated
                        // override, which would only set the end value to 0 again.
                        if (spring.getEndValue() == 0 && value <= 0) {
                            spring.setAtRest();
                            OlisScratchDialog.super.dismissAllowingStateLoss();
                        } else {
                            if (isAdded()) {
                                behindBackView.setAlpha(value);
                                ViewTools.setScale(scratchLayout, value);
                            }
                        }
                    }
                })
                .setEndValue(1);

        rotateSpring = SpringSystem.create()
                .createSpring()
                .setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(40, 6))
                .addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        float value = (float) spring.getCurrentValue();
                        if (isAdded()) {
                            // The flip is split at the halfway point. Below 0.5 the value maps
                            // from 0..1 onto 0..-180, so 0.25 gives -45 and 0.5 gives -90, the
                            // card edge-on. At 0.5 and above it maps onto 180..0, so 0.5 gives 90
                            // and 0.75 gives 45. The contents swap while the card is edge-on, and
                            // neither side is shown mirrored.
                            float rotateValue = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1, 0, -180);
                            if (value >= 0.5F) {
                                rotateValue = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1, 180, 0);
                                scratchTool.view.setVisibility(View.GONE);
                                switch (currentPage) {
                                    case pageEdit:
                                        editTool.view.setVisibility(View.VISIBLE);
                                        sendText.setVisibility(View.VISIBLE);
                                        break;
                                    case pageDetail:
                                        detailTool.view.setVisibility(View.VISIBLE);
                                        closeIcon.setVisibility(View.VISIBLE);
                                        break;
                                }
                                hintText.setVisibility(View.INVISIBLE);
                                prevIcon.setVisibility(View.VISIBLE);
                                // Without data entry the detail page is forced in from 0.9. The
                                // crossfade is nearly finished when the back side appears, and the
                                // end-state listener switches currentPage to pageDetail.
                                if (!needFillData && detailSpring.getEndValue() != 1) {
                                    detailSpring.setCurrentValue(0.9f).setEndValue(1);
                                }
                            } else {
                                scratchTool.view.setVisibility(View.VISIBLE);
                                editTool.view.setVisibility(View.GONE);
                                detailTool.view.setVisibility(View.GONE);
                                hintText.setVisibility(View.VISIBLE);
                                prevIcon.setVisibility(View.GONE);
                                closeIcon.setVisibility(View.GONE);
                                sendText.setVisibility(View.GONE);
                            }
                            // This fires on each update at or past 1 while the spring heads to 1,
                            // not just once per flip.
                            if (value >= 1 && spring.getEndValue() == 1) {
                                if (nextListener != null) {
                                    nextListener.OnNext();
                                }
                            }
                            scratchLayout.setRotationY(rotateValue);
                        }
                    }
                });
        uploadSpring = SpringSystem.create()
                .createSpring()
                .setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(40, 6))
                .addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        float value = (float) spring.getCurrentValue();
                        if (isAdded()) {
                            // The value goes to the edit tool itself, not to its view. The view's
                            // own alpha is driven by detailSpring.
                            editTool.setAlpha(value);
                        }
                    }

                    @Override
                    public void onSpringEndStateChange(Spring spring) {
                        super.onSpringEndStateChange(spring);
                        if (isAdded()) {
                            // The end state is acted on as soon as it changes, so the form locks
                            // at the start of the animation, before the animation finishes.
                            if (spring.getEndValue() == 1) {
                                editTool.setEnabled(false);
                                prevIcon.setEnabled(false);
                            } else {
                                editTool.setEnabled(true);
                                prevIcon.setEnabled(true);
                            }
                        }
                    }
                });

        detailSpring = SpringSystem.create()
                .createSpring()
                .setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(50, 6))
                .addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        float value = (float) spring.getCurrentValue();
                        if (isAdded()) {
                            // The form and send button fade out as the detail page and close icon
                            // fade in, and the reverse happens as the value falls.
                            editTool.view.setAlpha(1 - value);
                            detailTool.view.setAlpha(value);
                            closeIcon.setAlpha(value);
                            sendText.setAlpha(1 - value);
                        }
                    }

                    @Override
                    public void onSpringEndStateChange(Spring spring) {
                        super.onSpringEndStateChange(spring);
                        if (isAdded()) {
                            // On the way in, the incoming page is made visible at once so the
                            // crossfade can show it. The outgoing page is hidden only when the
                            // spring comes to rest.
                            if (spring.getEndValue() == 1) {
                                currentPage = pageDetail;
                                detailTool.view.setVisibility(View.VISIBLE);
                                closeIcon.setVisibility(View.VISIBLE);
                                closeIcon.setEnabled(true);
                                sendText.setEnabled(false);
                            } else {
                                currentPage = pageEdit;
                                editTool.view.setVisibility(View.VISIBLE);
                                sendText.setVisibility(View.VISIBLE);
                                closeIcon.setEnabled(false);
                                sendText.setEnabled(true);
                            }
                        }
                    }

                    @Override
                    public void onSpringAtRest(Spring spring) {
                        super.onSpringAtRest(spring);
                        if (isAdded()) {
                            if (spring.getEndValue() == 1) {
                                // When the detail page settles, an upload still marked as shown is
                                // reset. Starting from 0.1 keeps the fade short, and the end
                                // change re-enables the form and back arrow for a later return to
                                // the edit page.
                                if (uploadSpring.getEndValue() != 0) {
                                    uploadSpring.setCurrentValue(0.1f).setEndValue(0);
                                }
                                editTool.view.setVisibility(View.GONE);
                                sendText.setVisibility(View.GONE);
                            } else if (spring.getEndValue() == 0) {
                                detailTool.view.setVisibility(View.GONE);
                                closeIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                });

        infoSpring = SpringSystem.create()
                .createSpring()
                .setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(40, 6))
                .addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        float value = (float) spring.getCurrentValue();
                        if (isAdded()) {
                            // The card slides left as the info panel scales up, by getPX(-480) at
                            // value 1. At value 0.5 it has moved half that distance.
                            float transx = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1, 0, sizeAdapter.getPX(-480f));
                            scratchScroll.setTranslationX(transx);
                            ViewTools.setScale(infoScroll, value);
                        }
                    }

                    @Override
                    public void onSpringEndStateChange(Spring spring) {
                        super.onSpringEndStateChange(spring);
                        // When the panel starts closing, it scrolls back to the top so it opens at
                        // the top next time. This runs without an isAdded check.
                        if (spring.getEndValue() == 0) {
                            infoScroll.smoothScrollTo(0, 0);
                        }
                    }
                });
    }

    private void setupKeyListener() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed on key-up whatever the state. It closes the info panel first,
                // otherwise flips the card back to the front, and otherwise does nothing, so Back
                // never closes the dialog.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (infoSpring.getEndValue() == 1) {
                            infoSpring.setEndValue(0);
                        } else if (rotateSpring.getEndValue() == 1) {
                            rotateSpring.setEndValue(0);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Routes every dismiss through the animated close.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Only the first dismiss request starts the close animation; later calls are ignored while
        // dismissSpring is already heading to 0. The fragment is actually removed by the
        // dismissSpring listener once the value reaches 0, which calls the superclass dismiss
        // directly so this override is not re-entered. Before onCreateView has made the springs
        // (a dialog with no image closes while its view is built) the fragment is removed at once.
        if (dismissSpring == null) {
            super.dismissAllowingStateLoss();
        } else if (dismissSpring.getEndValue() != 0) {
            dismissSpring.setEndValue(0);
        }
    }

    /**
     * Chooses the direction from the spring's end value rather than its current value, so a tap
     * during a flip reverses it.
     */
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (rotateSpring.getEndValue() == 0) {
                rotateSpring.setEndValue(1);
            } else {
                rotateSpring.setEndValue(0);
            }
        }
    };

    /**
     * Called from rotateSpring's listener when the flip to the back side completes.
     */
    public interface OnNextListener {
        public void OnNext();
    }

    /**
     * The two-field overload is used when the dialog was not built through showAddressAndBirth.
     * The four-field overload is used when it was.
     */
    public interface OnSendListener {
        public void OnSend(String name, String phone);

        public void OnSend(String name, String phone, String address, String birth);
    }

    /**
     * Posted from onCreateView, so it runs once the view and springs are ready and the public view
     * methods can be used.
     */
    public interface OnInitListener {
        public void OnInit();
    }

}
