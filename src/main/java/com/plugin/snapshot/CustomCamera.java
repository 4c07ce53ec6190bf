/*
 * Full-screen activity that previews the device camera and saves one JPEG to the path given in the
 * CUSTOM_PHOTO_PATH extra. The camera is opened when the preview surface is created and released
 * when the surface is destroyed. The shutter button sets the picture parameters and starts the
 * capture, and onPictureTaken writes the bytes and finishes. The caller gets RESULT_OK with the
 * path, RESULT_CANCELED if writing fails, or RESULT_OPEN_CAMERA_FAILED if the camera could not be
 * opened; both of the class's own finish calls detach from ActivityUtils first.
 */
package com.plugin.snapshot;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.plugin.fitfun.activity.ActivityUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class CustomCamera extends Activity implements Camera.PictureCallback, SurfaceHolder.Callback,
        View.OnClickListener {
    public static final String CUSTOM_PHOTO_PATH = "custom_photo_path";
    /**
     * Value 2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so callers can tell a failed
     * camera open apart from other results.
     */
    public static final int RESULT_OPEN_CAMERA_FAILED = 2;
    private Camera m_hardware_camera;
    private SurfaceHolder m_surface_holder;
    private String m_photo_full_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.getInstance().attach(this);
        Log.e("CustomCamera", "onCreate");
        m_hardware_camera = null;
        // 全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // NOSENSOR keeps the screen in its natural orientation, matching the fixed 90-degree
        // preview and picture rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Resources are looked up by name at runtime, so the app must provide a layout named
        // camera_activity containing camera_surface and camera_btn_shooting.
        setContentView(getResources().getIdentifier("camera_activity", "layout", getPackageName()));
        Intent intent = getIntent();
        m_photo_full_path = intent.getStringExtra(CUSTOM_PHOTO_PATH);
        SurfaceView surfaceView = findViewById(getResources().getIdentifier("camera_surface", "id", getPackageName()));
        m_surface_holder = surfaceView.getHolder();
        m_surface_holder.addCallback(this);
        // SURFACE_TYPE_PUSH_BUFFERS is ignored on newer Android versions and was required for
        // camera preview on older ones.
        m_surface_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        findViewById(getResources().getIdentifier("camera_btn_shooting", "id", getPackageName()))
                .setOnClickListener(this);
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        Log.e("CustomCamera", "onPictureTaken file_full_path:" + m_photo_full_path);
        File file = new File(m_photo_full_path);
        try (FileOutputStream fos = new FileOutputStream(file); BufferedOutputStream bos = new BufferedOutputStream(fos)) {
            // 直接保存相机的 JPEG，保留其中的旋转信息
            bos.write(bytes);
            bos.flush();
            Intent intent = new Intent();
            intent.putExtra(CUSTOM_PHOTO_PATH, m_photo_full_path);
            setResult(RESULT_OK, intent);
        } catch (Exception ex) {
            setResult(RESULT_CANCELED);
            ex.printStackTrace();
        } finally {
            // The camera is only stopped here; surfaceDestroyed releases it.
            m_hardware_camera.stopPreview();
            ActivityUtils.getInstance().detach(this);
            Log.e("CustomCamera", "finish");
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        Log.e("CustomCamera", "view id:" + view.getId());
        // Hiding the button blocks a second takePicture while one is pending; it stays hidden if
        // no size is chosen.
        view.setVisibility(View.INVISIBLE);
        Log.e("CustomCamera", "OnClick camera_btn_shooting");
        if (m_hardware_camera != null) {
            Camera.Parameters parameters = m_hardware_camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            // Rotation 90 matches the 90-degree display orientation set in surfaceCreated.
            parameters.setRotation(90);
            parameters.setJpegQuality(100);
            Camera.Size size = getCameraSize(parameters);
            if (null == size) {
                return;
            }
            parameters.setPictureSize(size.width, size.height);
            Log.e("CustomCamera", "picture sizeW:" + size.width + ", sizeH:" + size.height);
            m_hardware_camera.setParameters(parameters);
            m_hardware_camera.takePicture(null, null, this);
        }
        Log.e("CustomCamera", "OnClick");
    }

    private Camera.Size getCameraSize(Camera.Parameters parameters) {
        if (parameters == null) {
            return null;
        }
        // Starting from the current picture size, sizes whose orientation differs from it or whose
        // long side exceeds 1080 are skipped.
        final int maxSide = 1080;
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        Camera.Size size = parameters.getPictureSize();

        // A candidate replaces the choice if it is wider or the choice is still over 1080; e.g.
        // current 4000x3000 with [1920x1080, 640x480, 1024x768] skips 1920, takes 640x480 because
        // 4000 exceeds 1080, then takes 1024x768 as wider. If none passes, the original size is
        // returned even above 1080.
        for (Camera.Size s : sizes) {
            if (size.width < size.height) {
                if (s.width > s.height || s.height > maxSide) {
                    continue;
                }
            } else if (size.width > size.height) {
                if (s.width < s.height || s.width > maxSide) {
                    continue;
                }
            }

            if (s.width > size.width || Math.max(size.width, size.height) > maxSide) {
                size = s;
            }
        }
        return size;
    }


    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.e("CustomCamera", "surfaceCreated");
        // Any leftover camera from an earlier surface is released first, because Camera.open fails
        // while another instance holds the camera.
        if (m_hardware_camera != null) {
            m_hardware_camera.stopPreview();
            m_hardware_camera.release();
            m_hardware_camera = null;
        }
        try {
            // Opens the first back-facing camera; a null result makes the calls below throw, which
            // the catch treats as an open failure.
            m_hardware_camera = Camera.open();
            int h = getResources().getDisplayMetrics().heightPixels;
            int w = getResources().getDisplayMetrics().widthPixels;

            Log.e("CustomCamera", String.format("w:%d, h:%d ", w, h));

            surfaceHolder.setFixedSize(w, h);
            surfaceHolder.setSizeFromLayout();
            m_hardware_camera.setPreviewDisplay(surfaceHolder);
            m_hardware_camera.setDisplayOrientation(90);
            m_hardware_camera.startPreview();

        } catch (Exception exception) {
            exception.printStackTrace();
            // Reports the open failure to the caller before finishing.
            setResult(RESULT_OPEN_CAMERA_FAILED, null);
            if (m_hardware_camera != null) {
                m_hardware_camera.stopPreview();
                m_hardware_camera.release();
                m_hardware_camera = null;
            }
            ActivityUtils.getInstance().detach(this);
            Log.e("CustomCamera", "finish1");
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.e("CustomCamera", "surfaceChanged width:" + width + ", height:" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.e("CustomCamera", "surfaceDestroyed");
        if (m_hardware_camera != null) {
            m_hardware_camera.stopPreview();
            m_hardware_camera.release();
            m_hardware_camera = null;
        }
    }
}
