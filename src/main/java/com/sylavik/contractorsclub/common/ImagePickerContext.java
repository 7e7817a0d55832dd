/*
 * Lets the user add an image from the camera or the gallery through a two-item dialog, and offers
 * helpers that correct EXIF rotation and save a downscaled PNG. showChooserDialog routes to
 * openCamera or chooseImageFromGallery, and each records a target path in selectedImagePath and a
 * URI in mImageCaptureUri and launches a picker with a code from Constants.RequestCodes. The
 * result reaches the caller's onActivityResult, which then reads the stored path or URI from this
 * same instance. getRotators and storeBitmapInSDCard work only on their arguments and share no
 * state with the pickers.
 */
package com.sylavik.contractorsclub.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagePickerContext {

    private String TAG = getClass().getSimpleName();

    /**
     * Set only by the Context constructor; createImageFile and dispatchTakePictureIntent
     * dereference it, so both need an instance built with a Context.
     */
    private Context mContext;
    /**
     * Target of the latest launch: a FileProvider content URI on Android N and later, otherwise a
     * file URI.
     */
    private Uri mImageCaptureUri;
    private String selectedImagePath, cameraFileName;

    public ImagePickerContext() {

    }

    public ImagePickerContext(Context context) {

        mContext = context;
    }

    public String getSelectedImagePath() {
        return selectedImagePath;
    }

    public Uri getImageCaptureUri() {
        return mImageCaptureUri;
    }


    /**
     * Item 0 opens the camera and item 1 the gallery; the chosen picker reports to the given
     * activity's onActivityResult.
     */
    public void showChooserDialog(FragmentActivity context) {
        final CharSequence[] items = {"Take Photo", "Choose from Library",};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Add Document!");
        builder.setItems(items, (dialog, type) -> {
            switch (type) {
                case 0:
                    openCamera(context);
                    break;

                case 1:
                    chooseImageFromGallery(context);
                    break;

                default:
                    break;
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void chooseImageFromGallery(FragmentActivity context) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The caller's onActivityResult must test for this same request code.
        context.startActivityForResult(intent, Constants.RequestCodes.PICK_GALLERY_IMAGE_REQUEST_CODE);
        // Runs after the picker has started and replaces the path and URI with a fresh timestamped
        // file in the external storage root, which the pick intent itself never receives.
        selectedImagePath = Environment.getExternalStorageDirectory() + "/avatar" + System.currentTimeMillis() + ".jpg";
        mImageCaptureUri = Uri.fromFile(new File(selectedImagePath));
    }

    private File createImageFile() throws IOException {

        selectedImagePath = "pictures";
        File storageDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // createTempFile inserts a unique random number between prefix and suffix, placing the
        // file in the app's own Pictures directory; an IOException propagates to the caller.
        File image = File.createTempFile(selectedImagePath, /* prefix */ ".jpg", /* suffix */ storageDir /* directory */);

        selectedImagePath = image.getAbsolutePath();

        Log.d(TAG, "mImagePath  " + selectedImagePath);

        return image;
    }


    private void dispatchTakePictureIntent(FragmentActivity activity) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Proceeds only if some installed app handles image capture; otherwise nothing starts and
        // no file is created.
        if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {

            File photoFile = null;
            try {

                photoFile = createImageFile();
                Log.d(TAG, "photoFile try: " + photoFile);

            } catch (IOException ex) {

                Toast.makeText(mContext, "Can't create path", Toast.LENGTH_SHORT).show();
                // Error occurred while creating the File
            }

            if (photoFile != null) {

                // From N on, handing another app a file URI can throw FileUriExposedException, so
                // a content URI is issued with the package name as FileProvider authority.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    mImageCaptureUri = FileProvider.getUriForFile(mContext, mContext.getPackageName(), photoFile);

                } else {

                    mImageCaptureUri = Uri.fromFile(photoFile);

                }

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                activity.startActivityForResult(takePictureIntent, Constants.RequestCodes.PICK_CAMERA_IMAGE_REQUEST_CODE);
                Log.d(TAG, "photoFile URI : " + mImageCaptureUri);
            }
        }
    }

    /**
     * Does not check for a camera app first; any exception, such as a failed temp file or no
     * handler, is only printed and no capture starts.
     */
    private void openCamera(FragmentActivity activity) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File photoFile = createImageFile();
                if (photoFile != null) {
                    mImageCaptureUri = FileProvider.getUriForFile(MRFApplication.getInstance(),
                            MRFApplication.getInstance().getPackageName(),
                            photoFile);
                }
            } else {
                // Below N, the target is avatar<millis>.jpg in the external storage root.
                selectedImagePath = Environment.getExternalStorageDirectory() + "/avatar" + System.currentTimeMillis() + ".jpg";
                mImageCaptureUri = Uri.fromFile(new File(selectedImagePath));
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            // The camera writes to the EXTRA_OUTPUT location, so the result is read via
            // getSelectedImagePath().
            activity.startActivityForResult(intent, Constants.RequestCodes.PICK_CAMERA_IMAGE_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public File storeBitmapInSDCard(Bitmap finalBitmap, String filePath) {
        File myFile = null;
        if (finalBitmap != null) {
            // Output is always 320x480 and the aspect ratio is not kept, so a 4000x3000 photo is
            // stretched to 320 wide by 480 high.
            Bitmap out = Bitmap.createScaledBitmap(finalBitmap, 320, 480, false);
            myFile = new File(filePath);
            FileOutputStream fOut;
            try {
                fOut = new FileOutputStream(myFile);
                out.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
                // Both bitmaps are recycled, so the caller must not use finalBitmap after this
                // returns.
                finalBitmap.recycle();
                out.recycle();
            } catch (Exception e) {
                // A write failure returns null, the same result as a null input bitmap.
                myFile = null;
            }
        }
        return myFile;
    }

    public Bitmap getRotators(final String selectedImage) {
        Bitmap bmRotated = null;
        Bitmap bitmap = BitmapFactory.decodeFile(selectedImage);
        try {

            ExifInterface ei = new ExifInterface(selectedImage);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    bmRotated = rotateImage(bitmap, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    bmRotated = rotateImage(bitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    bmRotated = rotateImage(bitmap, 270);
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    // Normal orientation still passes through rotateImage with angle 0, so every
                    // result is halved in size.
                    bmRotated = rotateImage(bitmap, 0);
            }

        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Null if the EXIF data cannot be read or memory runs out.
        return bmRotated;
    }


    /**
     * Halves both sides, then rotates: a 4000x3000 bitmap becomes 2000x1500 and, at 90 degrees,
     * 1500x2000.
     */
    public Bitmap rotateImage(Bitmap source, int angle) throws OutOfMemoryError {

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap mBitmap = Bitmap.createScaledBitmap(source, source.getWidth() / 2, source.getHeight() / 2, true);
        return Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
    }
}
