/*
 * Drives a ZXing camera scanner, where each decoded code is either refused locally or resolved by
 * a GET request. onCreate reads the token and the caller's codes already on the claim, and asks
 * for camera permission if it is missing. onResume and the permission callback start the camera,
 * and onPause stops it. After a code is decoded the preview stays paused until handleResult either
 * finishes with a result or calls resumeCameraPreview, which it does on every failure path.
 */
package com.sylavik.contractorsclub.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.zxing.Result;
import com.sylavik.contractorsclub.models.PainterQrModel;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import org.json.JSONObject;

import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans a product's QR code for PainterAddClaim. A code already on the claim ("barCodes") is
 * refused; any other is looked up (productionMaster.php type 1) and handed back with result code
 * 2: "list" = the PainterQrModel, "qrCode" = the code.
 */
public class BarcodeScanner extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    /**
     * Request code checked in onRequestPermissionsResult; results for other codes are ignored
     * there.
     */
    private static final int CAMERA_REQUEST = 1;

    private ZXingScannerView mScannerView;
    ArrayList<String> barCodes;
    SharedPreferences sharedpreferences;
    String token;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);

        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Please wait...");

        sharedpreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // The token comes from the same userDetails preferences file that logout clears, and is
        // empty when missing.
        token = sharedpreferences.getString("token", "");

        // A missing "barCodes" extra becomes an empty list, so contains never sees null and every
        // scanned code goes to the server.
        barCodes = getIntent().getStringArrayListExtra("barCodes");
        if (barCodes == null) {
            barCodes = new ArrayList<>();
        }

        // This only asks. The camera is started later, from onResume or from the permission
        // callback, whichever runs with the grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set on every resume before startCamera, so decoded results reach
        // handleResult.
        mScannerView.setResultHandler(this);
        // Without the grant the camera stays off here; onRequestPermissionsResult starts it once
        // the user allows it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            mScannerView.startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground; onResume starts it again.
        mScannerView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_REQUEST) {
            // An empty grantResults, as when the request is interrupted, counts as a denial and
            // closes the scanner.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mScannerView.startCamera();
            } else {
                Utility.ShowLongNotification(this, "Camera permission is needed to scan.");
                finish();
            }
        }
    }

    /**
     * The scanner view's callback with the code read from the camera.
     */
    @Override
    public void handleResult(Result rawResult) {
        final String qrCode = rawResult.getText();
        // The duplicate check is an exact string match of the decoded text against the caller's
        // list.
        if (barCodes.contains(qrCode)) {
            Utility.ShowLongNotification(this, "This QR code has already been added.");
            mScannerView.resumeCameraPreview(this);
            return;
        }

        pd.show();
        // Uri.encode escapes the scanned text before it is added to the URL, so spaces or reserved
        // characters such as "&" do not break the request.
        AndroidNetworking.get(ApiUtil.BASE_GET_ITEMS_QR_CODE + Uri.encode(qrCode))
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());
                            // Code 10 is the only success. Any other code shows the server's
                            // message and resumes scanning.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                JSONObject item = response.getJSONObject("data");
                                // All ten fields are read as strings. If any one is missing,
                                // getString throws into the catch below, which leaves the scanner
                                // open for another try.
                                PainterQrModel model = new PainterQrModel(item.getString("itemNameId"),
                                        item.getString("groupName"), item.getString("itemName"),
                                        item.getString("packSizeId"), item.getString("batchNo"),
                                        item.getString("productCode"), item.getString("itemGroupId"),
                                        item.getString("quantity"), item.getString("points"),
                                        item.getString("itemId"));
                                pd.dismiss();
                                Intent data = new Intent();
                                data.putExtra("list", model);
                                data.putExtra("qrCode", qrCode);
                                // The caller gets this result only when the code was found.
                                // Leaving with Back sets no result, and the caller sees the
                                // default cancel.
                                setResult(2, data);
                                finish();
                            } else {
                                Utility.ShowLongNotification(BarcodeScanner.this, response.getString("message"));
                                pd.dismiss();
                                mScannerView.resumeCameraPreview(BarcodeScanner.this);
                            }
                        } catch (Exception e) {
                            Utility.ShowLongNotification(BarcodeScanner.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                            mScannerView.resumeCameraPreview(BarcodeScanner.this);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Every network failure is reported as a connection problem, and scanning
                        // resumes.
                        Log.e("Error", error.toString());
                        Utility.ShowLongNotification(BarcodeScanner.this, "Please check your internet connection.");
                        pd.dismiss();
                        mScannerView.resumeCameraPreview(BarcodeScanner.this);
                    }
                });
    }
}
