/*
 * Runs a camera screen that shows a live preview and captures one photo. The user can overlay one
 * sticker, chosen from a horizontal list of module photos, and then save or share a snapshot of
 * the composed layout. onCreate reads the arguments written by newInstance, and onCreateView then
 * binds the views and runs setupCamera, setupStickers and setupRecyclerView on them. The camera
 * starts in onResume and stops in onPause, and it also stops one second after each captured image
 * arrives. The captured JPEG is decoded on the main thread into mCameraImage. Save and Share first
 * request storage permission, then write mCameraLayout's drawing cache into MediaStore.
 */
package com.jalridex.pts.Fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.jalridex.olislibrary_v3.image.ImageTool;
import com.jalridex.olislibrary_v3.tool.GlobalTimeTool;
import com.jalridex.olislibrary_v3.tool.GoogleTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumber;
import com.jalridex.pts.Model.ModuleDetail;
import com.jalridex.pts.R;
import com.wonderkiln.camerakit.CameraKitEventListenerAdapter;
import com.wonderkiln.camerakit.CameraKitImage;
import com.wonderkiln.camerakit.CameraView;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.wasabeef.fresco.processors.ColorFilterPostprocessor;

public class WowCameraFragment extends Fragment {
    @BindView(R.id.CameraChang)
    View mCameraChang;
    @BindView(R.id.CameraLayout)
    RelativeLayout mCameraLayout;
    @BindView(R.id.CameraView)
    CameraView mCameraView;
    @BindView(R.id.CameraImage)
    ImageView mCameraImage;
    @BindView(R.id.StickerView)
    StickerView mStickerView;
    @BindView(R.id.RecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.CameraOval)
    View mCameraOval;
    @BindView(R.id.FuncLayout)
    View mFuncLayout;
    @BindView(R.id.Watermark)
    ImageView mWatermark;

    private boolean facingFront = true;
    /**
     * Set as soon as the first capture is requested; from then on the shutter handler renders the
     * sticker view instead of capturing again.
     */
    private boolean captured = false;

    private String moduleName;
    /**
     * Read from the arguments in onCreate and stays null when the fragment was created without
     * arguments; the adapter holds this same list reference.
     */
    private List<ModuleDetail.ModulePhotoEntity> photos;
    private String watermark;

    /**
     * photos must not be null: it is copied into an ArrayList for the Bundle, and its elements
     * must be Parcelable to survive putParcelableArrayList.
     */
    public static WowCameraFragment newInstance(String moduleName, List<ModuleDetail.ModulePhotoEntity> photos, String watermark) {
        Bundle args = new Bundle();
        args.putString("_module", moduleName);
        args.putParcelableArrayList("modulePhoto", new ArrayList<>(photos));
        args.putString("watermark", watermark);
        WowCameraFragment fragment = new WowCameraFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was not built through newInstance, and then
        // moduleName, photos and watermark all stay null.
        if (getArguments() != null) {
            moduleName = getArguments().getString("_module");
            photos = getArguments().getParcelableArrayList("modulePhoto");
            watermark = getArguments().getString("watermark");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wow_camera, parent, false);
        // Binding must come before the setup calls below, because each of them dereferences bound
        // view fields.
        ButterKnife.bind(this, view);
        JAVATool.initViewGroupFromXML(view);

        ImageTool.LoadImage(mWatermark, watermark);

        // photos was already read in onCreate, so setupRecyclerView can hand it to the adapter.
        setupCamera();
        setupStickers();
        setupRecyclerView();

        return view;
    }

    private void setupRecyclerView() {
        final RecyclerAdapter recyclerAdapter = new RecyclerAdapter(getActivity(), photos);
        // LinearLayoutManager.HORIZONTAL 水平排列，false為由左至右
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(recyclerAdapter);
    }

    /**
     * An inner, non-static class, so item clicks can reach the fragment's mStickerView and
     * getResources. Selection is single: selectedPosition holds the chosen index, or -1 when
     * nothing is chosen.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
        private Activity activity;
        private List<ModuleDetail.ModulePhotoEntity> photos;
        private int selectedPosition = -1;

        RecyclerAdapter(Activity activity, List<ModuleDetail.ModulePhotoEntity> photos) {
            this.activity = activity;
            this.photos = photos;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            // Uses the holder's current adapter position instead of the position argument; the
            // click listener below captures this value, so a tap acts on the row as it was bound.
            final int adapterPosition = holder.getAdapterPosition();
            updateItemLayout(holder, adapterPosition);

            final ModuleDetail.ModulePhotoEntity photo = photos.get(adapterPosition);
            // An item is active only while the current time lies strictly between its parsed
            // begin_time and end_time. At exactly begin_time, after() is false, so the item is
            // drawn filtered and gets no click listener.
            Date todayDate = new Date();
            if (todayDate.after(GlobalTimeTool.getGlobalTimeDate(photo.begin_time)) && todayDate.before(GlobalTimeTool.getGlobalTimeDate(photo.end_time))) {
                // setImageURI installs a plain request, replacing any filtered controller that a
                // recycled holder kept from an inactive item.
                holder.mImage.setImageURI(photo.getImage_url());

                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the selected item deselects it and clears the sticker. Tapping
                        // another item clears the stickers before adding a new one, so the sticker
                        // view holds at most one sticker.
                        if (selectedPosition == adapterPosition) {
                            selectedPosition = -1;

                            if (mStickerView != null)
                                mStickerView.removeAllStickers();
                        } else {
                            selectedPosition = adapterPosition;

                            if (mStickerView != null) {
                                mStickerView.removeAllStickers();

                                // The sticker bitmap comes from the file path returned by
                                // getCachedImage, which is found only if this row's image is
                                // already in Fresco's disk cache.
                                BitmapStickerIcon sticker = new BitmapStickerIcon(new BitmapDrawable(getResources(),
                                        getCachedImage(activity, Uri.parse(photo.getImage_url()))), BitmapStickerIcon.LEFT_BOTTOM);
                                mStickerView.addSticker(sticker);
                            }
                        }

                        // Rebinds every row so that both the previously selected row and the newly
                        // selected row refresh their marker through updateItemLayout.
                        notifyDataSetChanged();
                    }
                });
            } else {
                // 設定濾鏡和Fresco
                ColorFilterPostprocessor colorFilterPostprocessor = new ColorFilterPostprocessor(0xff414141);
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(photo.getImage_url()))
                        .setPostprocessor(colorFilterPostprocessor)
                        .build();
                // setOldController lets Fresco reuse the recycled view's existing controller for
                // the filtered request.
                PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setOldController(holder.mImage.getController())
                        .build();
                // 呈現濾鏡和Fresco圖片
                holder.mImage.setController(controller);

                // Clears a listener left behind when this recycled holder last showed an active
                // item.
                holder.rootView.setOnClickListener(null);
            }
        }

        /**
         * Runs on every bind, so a recycled row always gets the marker and margins for its current
         * position. Example with three items: position 0 gets getPX(25f) on the left and
         * getPX(15f) on the right, position 2 the reverse, and position 1 gets getPX(15f) on both
         * sides. With a single item, position 0 matches the first branch only, giving 25 left and
         * 15 right.
         */
        private void updateItemLayout(ViewHolder holder, int adapterPosition) {
            // 選取標示
            holder.mSelected.setVisibility(selectedPosition == adapterPosition ? View.VISIBLE : View.GONE);
            // 設定左右間距
            if (adapterPosition == 0) {
                ((RecyclerView.LayoutParams) holder.rootView.getLayoutParams()).leftMargin = OlisNumber.getPX(25f);
                ((RecyclerView.LayoutParams) holder.rootView.getLayoutParams()).rightMargin = OlisNumber.getPX(15f);
            } else if (adapterPosition == getItemCount() - 1) {
                ((RecyclerView.LayoutParams) holder.rootView.getLayoutParams()).leftMargin = OlisNumber.getPX(15f);
                ((RecyclerView.LayoutParams) holder.rootView.getLayoutParams()).rightMargin = OlisNumber.getPX(25f);
            } else {
                ((RecyclerView.LayoutParams) holder.rootView.getLayoutParams()).leftMargin = OlisNumber.getPX(15f);
                ((RecyclerView.LayoutParams) holder.rootView.getLayoutParams()).rightMargin = OlisNumber.getPX(15f);
            }
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        /**
         * rootView is the item view itself; it receives the click listener and its layout params
         * carry the margins.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            @BindView(R.id.Image)
            SimpleDraweeView mImage;
            @BindView(R.id.Selected)
            View mSelected;

            public ViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;

                ButterKnife.bind(this, itemView);
                JAVATool.initViewGroupFromXML(itemView);
            }
        }
    }

    private void setupCamera() {
        mCameraView.setPermissions(2);
        // The Handler is created while onCreateView runs on the main thread, so runnables posted
        // to it update views on that thread.
        final Handler handler = new Handler();
        mCameraView.addCameraKitListener(new CameraKitEventListenerAdapter() {
            @Override
            public void onImage(final CameraKitImage image) {
                super.onImage(image);

                // The JPEG bytes are taken from the event up front, so the posted runnable needs
                // only the array.
                final byte[] imageBytes = image.getJpeg();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The null check skips the decode when the bound image field has been
                        // cleared before this runnable runs.
                        if (mCameraImage != null) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                            mCameraImage.setImageBitmap(bitmap);
                        }
                    }
                });

                // Stops the camera 1000 ms after the image arrives; stopCamera checks for a null
                // camera view in case the view is gone by then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopCamera();
                    }
                }, 1000);
            }
        });
    }

    private void setupStickers() {
        // Replaces the sticker view's icon set with an empty list, so the added sticker shows no
        // control icons.
        mStickerView.setIcons(new ArrayList<BitmapStickerIcon>());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the preview on each resume; onPause stops it, so this pairs with every pause.
        if (mCameraView != null)
            mCameraView.start();
    }

    @Override
    public void onPause() {
        stopCamera();
        super.onPause();
    }

    private void stopCamera() {
        if (mCameraView != null)
            mCameraView.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick({R.id.Back, R.id.BackText})
    public void Back() {
        if (getActivity() != null)
            getActivity().onBackPressed();
    }

    @OnClick(R.id.CameraChang)
    public void CameraChang() {
        // The toggle happens only while the camera view is bound; facingFront is flipped together
        // with it.
        if (mCameraView != null) {
            facingFront = !facingFront;
            mCameraView.toggleFacing();
        }
    }

    @OnClick(R.id.CameraOval)
    public void CameraOval() {
        // The first press requests a capture, and the photo arrives later through onImage. After
        // that, a press renders the sticker view into a bitmap and shows it in mCameraImage.
        if (!captured) {
            if (mCameraView != null) {
                GoogleTool.sendEvent("挖寶拍照", "點擊", moduleName);

                mCameraView.captureImage();
                // captured is set right after captureImage and before onImage fires, so a quick
                // second press cannot start another capture.
                captured = true;

                // Swaps the shutter and camera-switch controls for the panel that holds the save
                // and share actions.
                mCameraOval.setVisibility(View.GONE);
                mCameraChang.setVisibility(View.GONE);
                mFuncLayout.setVisibility(View.VISIBLE);
            }
        } else {
            Bitmap bitmap = mStickerView.createBitmap();
            mCameraImage.setImageBitmap(bitmap);
        }
    }

    @OnClick(R.id.Share)
    public void Share() {
        // The listener runs only after storage permission is granted; if permission is denied,
        // nothing here runs.
        requestStoragePermission(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    mCameraLayout.setDrawingCacheEnabled(true);
                    // The drawing cache is enabled only around this call so that it captures the
                    // current layout, photo, sticker and watermark included. insertImage returns
                    // null on failure, and then nothing is shared.
                    String imageToSave = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), mCameraLayout.getDrawingCache(), getString(R.string.app_name) + "_" + new Date().toString(), "");
                    mCameraLayout.setDrawingCacheEnabled(false);
                    if (imageToSave == null) {
                        new AlertDialog.Builder(getActivity()).setMessage("儲存圖片失敗！").setPositiveButton("確認", null).show();
                        return;
                    }

                    // Sends the content URI string that insertImage returned as the shared stream.
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageToSave));
                    shareIntent.setType("image/png");
                    startActivity(shareIntent);
                }
            }
        });
    }

    @OnClick(R.id.Save)
    public void Save() {
        requestStoragePermission(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    mCameraLayout.setDrawingCacheEnabled(true);
                    // Captures the layout the same way as Share and names the file with the app
                    // name plus the current date text, but reports the outcome in a dialog instead
                    // of sharing it.
                    String saved = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), mCameraLayout.getDrawingCache(), getString(R.string.app_name) + "_" + new Date().toString(), "");
                    mCameraLayout.setDrawingCacheEnabled(false);

                    new AlertDialog.Builder(getActivity()).setMessage(saved != null ? "儲存圖片完成！" : "儲存圖片失敗！").setPositiveButton("確認", null).show();
                }
            }
        });
    }

    /**
     * Derives Fresco's encoded cache key for the URI and checks the main disk cache, then the
     * small-image cache. It returns the absolute path of the first cached file found, or null when
     * the URI is null or neither cache holds it; nothing is downloaded here. The cast assumes the
     * cache entry is file-backed.
     */
    public static String getCachedImage(Activity activity, Uri imageUrl) {
        if (imageUrl == null) {
            return null;
        } else {
            // The encoded key addresses the stored image bytes on disk, which is what the file
            // caches are keyed by.
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(imageUrl), activity);
            File localFile = null;

            if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                localFile = ((FileBinaryResource) resource).getFile();
            } else if (ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)) {
                BinaryResource resource = ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(cacheKey);
                localFile = ((FileBinaryResource) resource).getFile();
            } else {
                localFile = null;
            }

            if (localFile != null) {
                return localFile.getAbsolutePath();
            } else {
                return null;
            }
        }
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE through TedPermission and, once it is granted, calls the
     * listener with a null view. It returns without doing anything when the fragment has no
     * activity. Denial only shows TedPermission's own dialog with the texts set below.
     */
    private void requestStoragePermission(final View.OnClickListener onClickListener) {
        if (getActivity() == null)
            return;

        TedPermission.with(getActivity())
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // Both callers ignore the view argument, so passing null is enough.
                        if (onClickListener != null)
                            onClickListener.onClick(null);
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                    }
                })
                .setRationaleTitle("提醒")
                .setRationaleMessage("需要授權「儲存空間」相關權限，以使用此功能。")
                .setRationaleConfirmText("確認")
                .setDeniedTitle("提醒")
                .setDeniedMessage("需要授權「儲存空間」相關權限，才可使用此功能。")
                .setDeniedCloseButtonText("關閉")
                .setGotoSettingButtonText("前往設定")
                .check();
    }
}
