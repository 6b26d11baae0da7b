/*
 * Shows a live camera preview, decodes barcodes from its frames with the ZBar scanner, hands the
 * decoded text to the shared barcode model and reacts to the model's answers. Fragment lifecycle
 * and surface callbacks drive two generated state machines: the camera machine, whose actions in
 * BarcodeScanCameraAction open the camera on a background task and start or stop the preview, and
 * the autofocus machine, whose actions schedule and run autofocus through a handler. Each preview
 * frame is cropped to the screen area under the center layout and scanned. On a hit the device
 * vibrates, the code is stored and sent to the model, and the camera machine is stopped.
 * GetItemInfoObserver then shows either an alert, whose dismissal restarts the camera machine, or
 * the item page. myCamera, previewPoint, screenPoint and scanner are shared by all these parts,
 * and the two points must be set by initFromCameraParameters before any frame is cropped.
 */
package com.dorritor.global.modules.barcode.scan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.analytics.AnalyticsParams;
import com.dorritor.global.common.DebugLogger;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.fsm.CameraAction;
import com.dorritor.global.fsm.CameraAutoFocusAction;
import com.dorritor.global.fsm.gen.CameraAutoFocusFsm;
import com.dorritor.global.fsm.gen.CameraFsm;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.GetItemInfo;
import com.dorritor.global.modules.barcode.BarcodeModel;
import com.dorritor.global.modules.barcode.BarcodeModule;
import com.dorritor.global.story.StoryManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class BarcodeScanFragment extends UQFragment implements
        SurfaceHolder.Callback, DialogInterface.OnDismissListener,
        DialogInterface.OnClickListener {

    public static final long CAMERA_CAPTURE_TIMER_INTERVAL = 50;
    /**
     * Delay in milliseconds before autofocusRunner fires each time the autofocus machine asks for
     * its timer to start.
     */
    private static long AUTOFOCUS_TIMER_INTERVAL = 1500;
    /**
     * Pixel-count bounds for preview sizes accepted by findPreviewPoint; for example 1280x720 =
     * 921600 lies inside them, while 320x240 = 76800 is skipped.
     */
    private static final int MIN_PREVIEW_PIXCELS = 640 * 480;
    private static final int MAX_PREVIEW_PIXCELS = 1920 * 1080;
    private static final long VIBRATOR_DURATION = 100L; // millisecond

    private final DebugLogger logger_ = new DebugLogger(getClass(),
            "BarcodeScanFragment");
    private ProgressBar activityIndicator_;
    private AlertDialog alertDlg_;
    private View mainView_;
    private SurfaceView surfaceView;
    private View buttonbarcode_input;

    /**
     * Opened on the creation task's background thread and then used by the preview, focus and
     * release actions; it is null when opening failed.
     */
    private Camera myCamera;
    /**
     * Chosen preview size in the camera's landscape form, x being width and y height.
     */
    private Point previewPoint;
    /**
     * Screen size in portrait form: x is the shorter side and y the longer one.
     */
    private Point screenPoint;
    private ImageScanner scanner;
    private BarcodeModel model_ = (BarcodeModel) ModelManager.getInstance().get(
            ModelKey.BARCODE);

    /**
     * Used only to post the delayed autofocus runner and to remove it again.
     */
    private final Handler handler_ = new Handler();

    private CameraFsm cameraFsm_;
    private CameraAutoFocusFsm cameraAutoFocusFsm_;

    /**
     * Set by the surface callbacks and reported to both state machines through their actions'
     * isSurfaceCreated.
     */
    private boolean surfaceCreated_ = false;
    private boolean resumed_ = false;
    /**
     * Last decoded barcode text, reused in the analytics event when item information arrives.
     */
    private String readCode_;
   
    /**
     * A single instance, so that deleteObserver in onPause removes the same object that onResume
     * added.
     */
    private final Observer observer_ = new GetItemInfoObserver();
    /**
     * Opens the manual code entry screen by pushing a BarcodeInputFragment through StoryManager.
     */
    private View.OnClickListener barcodeInputButtonFunc = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentFactory fragmentFactory = FragmentFactory.getInstance();
            BarcodeInputFragment barcodeInputFragment = BarcodeInputFragment
                    .newInstance(fragmentFactory);
            StoryManager.getInstance().openPushWindow(barcodeInputFragment);
        }
    };

    static {
        // Loads the native iconv library once, when the class is initialized, ahead of any ZBar
        // use in this class.
        System.loadLibrary("iconv");
    }

    /**
     * Built through the fragment factory with an empty argument bundle; the cast relies on the
     * factory returning an instance of the requested class.
     */
    public static BarcodeScanFragment newInstance(FragmentFactory fragmentFactory) {
        return (BarcodeScanFragment) fragmentFactory.createFragment(
                BarcodeScanFragment.class, new Bundle());
    }
    
    @Override
    protected void writeActionLog() {
        logger_.log("writeActionLog");
        super.writeActionLog();
        AnalyticsManager.ALOG("/barcode/camera/", null, getTransitionContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger_.log("onCreate");
        super.onCreate(savedInstanceState);
        // Both machines must exist and be in their start states here, because onStart, onResume
        // and the surface callbacks call into them.
        cameraFsm_ = createCameraFsm();
        cameraFsm_.enterStartState();
        cameraAutoFocusFsm_ = createCameraAutoFocusFsm();
        cameraAutoFocusFsm_.enterStartState();
    }

    @Override
    public View onCustomCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        logger_.log("onCustomCreateView");
        View view = inflater.inflate(BarcodeModule.ResourceConfig.barcode_scan,
                container, false);
        mainView_ = view;
        this.surfaceView = (SurfaceView) view.findViewById(R.id.preview_view);
        this.buttonbarcode_input = view.findViewById(R.id.input_code_button);
        this.activityIndicator_ = (ProgressBar) view
                .findViewById(R.id.progressBar1);
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        // Push-buffer surfaces are what camera preview needs on old Android versions; newer
        // versions ignore this setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The camera machine's create request leads to BarcodeScanCameraAction.create, which opens
        // the camera asynchronously.
        cameraFsm_.create();
    }

    @Override
    public void onResume() {
        logger_.log("onResume");
        super.onResume();
        this.resumed_ = true;
        // The title comes from the root view's tag, which must be a String.
        setNavigationTitle((String) getView().getTag());
        // A new scanner is built on every resume; a density of 3 makes ZBar scan every third pixel
        // row and column.
        scanner = new ImageScanner();
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
        buttonbarcode_input.setOnClickListener(barcodeInputButtonFunc);
        model_.addObserver(getObserver());
        // The indicator mirrors a model request that may still be running from before the pause.
        activityIndicator_.setVisibility(model_.isBusy() ? View.VISIBLE : View.GONE);
        // Preview start is requested both here and in surfaceCreated, because either event may
        // happen last.
        startPreview();
    }

    @Override
    public void onPause() {
        logger_.log("onPause");
        // Preview is stopped first; dismissing an open dialog then leads to onDismiss, which
        // requests the camera machine to start.
        stopPreview();
        if (alertDlg_ != null)
            alertDlg_.dismiss();
        model_.deleteObserver(getObserver());
        this.resumed_ = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        logger_.log("onStop");
        // Pairs with the create request in onStart.
        cameraFsm_.destroy();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        logger_.log("onDestroyView");
        SurfaceHolder holder = this.surfaceView.getHolder();
        // Detaches the fragment so surface events stop reaching it once its view is gone.
        holder.removeCallback(this);
        super.onDestroyView();
    }

    protected String getReadCode() {
        return readCode_;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        logger_.log("surfaceCreated");
        setSurfaceCreated(true);
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        logger_.log("surfaceDestroyed");
        setSurfaceCreated(false);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        logger_.log("surfaceChanged");
    }

  

    /**
     * Builds a ZBar image from a preview frame, cropped to the part of the frame under
     * center_layout. Screen coordinates are scaled by the ratio of the rotated preview size to the
     * portrait screen size. Example: preview 1280x720 gives rotated (720,1280); on a 1080x1920
     * screen, rect.left 108 maps to 108*720/1080 = 72, and rect.top 460 with a 60-pixel status bar
     * maps to 400*1280/1920 = 266 after integer division.
     */
    private Image detectBarcode(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        Point rotatedPreviewPoint = new Point(previewPoint.y, previewPoint.x);
        View center_layout = (View) mainView_.findViewById(R.id.center_layout);
        Rect rect = new Rect();
        center_layout.getGlobalVisibleRect(rect);
        Rect portraitRect_ = new Rect();
        View topView = getActivity().getWindow().getDecorView(); // 最上位にある親
        topView.getWindowVisibleDisplayFrame(portraitRect_);
        // The top of the visible display frame is treated as the status bar height, since the
        // global rect includes it.
        int statusBarHeight = portraitRect_.top;
        int left = rect.left * rotatedPreviewPoint.x / screenPoint.x;
        int top = (rect.top - statusBarHeight) * rotatedPreviewPoint.y / screenPoint.y;
        int width = (rect.width() * rotatedPreviewPoint.x) / screenPoint.x;
        int height = (rect.height() * rotatedPreviewPoint.y) / screenPoint.y;

        // Y800 is 8-bit grey, so ZBar reads only the leading width*height luminance bytes of the
        // frame.
        Image barcode = new Image(size.width, size.height, "Y800");
        barcode.setData(data);
        // The frame is landscape while the screen is portrait, so the portrait top and height act
        // as the frame's x offset and width, and left and width as its y offset and height.
        barcode.setCrop(top, left, height, width);
        return barcode;
    }

    /**
     * Selects the barcode scene mode only when the supported list exists and contains it;
     * previewPoint must already be set, which is why the creation task calls
     * initFromCameraParameters first.
     */
    private void setCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        List<String> supported = parameters.getSupportedSceneModes();
        if (supported != null && supported.contains(parameters.SCENE_MODE_BARCODE)) {
            parameters.setSceneMode(parameters.SCENE_MODE_BARCODE);
        }
        parameters.setPreviewSize(previewPoint.x, previewPoint.y);
        camera.setParameters(parameters);
    }

    @SuppressLint("NewApi")
    private void initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        WindowManager manager = (WindowManager) getActivity().getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int width;
        int height;
        Integer sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK_INT);

        // Below API 13, Display.getSize is unavailable, so the older width and height getters are
        // used.
        if(sdkVersion.intValue() < android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
        {
	        width = display.getWidth();
	        height = display.getHeight();
        }
        else
        {
        	Point size = new Point();
        	display.getSize(size);
        	width = size.x;
        	height = size.y;
        }
        
        // Orientation is normalized so that width is the longer side; for example 1080x1920
        // becomes width 1920 and height 1080, giving screenPoint (1080,1920).
        if (width < height) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        // スクリーンはポートレートサイズ
        screenPoint = new Point(height, width);
        // portrait is false, so the chosen preview size keeps the camera's landscape width and
        // height.
        previewPoint = findPreviewPoint(parameters, screenPoint, false);
    }

    /**
     * Walks the supported sizes in the order the camera lists them, swapping width and height when
     * portrait is set. When no size falls in the pixel range, or the list is empty, the camera's
     * current preview size is used instead.
     */
    private Point findPreviewPoint(Camera.Parameters parameters, Point screenPoint,
            boolean portrait) {
        Point previewPoint = null;
        for (Camera.Size supportPreviewSize : parameters.getSupportedPreviewSizes()) {
            int pixels = supportPreviewSize.width * supportPreviewSize.height;
            if (pixels < MIN_PREVIEW_PIXCELS || pixels > MAX_PREVIEW_PIXCELS)
                continue;
            int supportedWidth = portrait ? supportPreviewSize.height
                    : supportPreviewSize.width;
            int supportedHeight = portrait ? supportPreviewSize.width
                    : supportPreviewSize.height;

           long diff = Math.abs(screenPoint.y * supportedHeight - screenPoint.x
                    * supportedWidth);
            // the first supported size within the pixel range is taken
            previewPoint = new Point(supportedWidth, supportedHeight);
            break;
        }
        if (previewPoint == null) {
            Camera.Size smpPreviewSize = parameters.getPreviewSize();
            previewPoint = new Point(smpPreviewSize.width, smpPreviewSize.height);
        }
        return previewPoint;
    }

    /**
     * Focus gain requests a preview start, and focus loss requests a stop.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            startPreview();
        } else {
            stopPreview();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the reference keeps onPause from dismissing a dialog that is already gone;
        // restarting the camera machine resumes scanning after the result message is closed.
        alertDlg_ = null;
        cameraFsm_.start();
    }

    /**
     * The positive button needs no handling, because the dialog closes itself and onDismiss
     * restarts scanning.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    protected Observer getObserver() {
        return observer_;
    }

    protected CameraFsm createCameraFsm() {
        CameraFsm fsm = new CameraFsm(new BarcodeScanCameraAction());
        // Debug output of the generated machine is turned off.
        fsm.setDebugFlag(false);
        return fsm;
    }

    protected CameraAutoFocusFsm createCameraAutoFocusFsm() {
        CameraAutoFocusFsm fsm = new CameraAutoFocusFsm(
                new BarcodeScanCameraAutoFocusAction());
        fsm.setDebugFlag(false);
        return fsm;
    }

    protected void startPreview() {
        cameraFsm_.start();
    }

    protected void stopPreview() {
        cameraFsm_.stop();
    }

    public CameraFsm getCameraFsm() {
        return this.cameraFsm_;
    }

    public boolean isSurfaceCreated() {
        return surfaceCreated_;
    }

    public void setSurfaceCreated(boolean surfaceCreated) {
        this.surfaceCreated_ = surfaceCreated;
    }

    protected class BarcodeScanCameraCreationTask extends
            AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Camera.open may block, which is why it runs here, off the UI thread. A
                // RuntimeException, as when the camera is busy, leaves myCamera null so that
                // onPostExecute skips the ready signal.
                myCamera = Camera.open();
            } catch (RuntimeException e) {
                e.printStackTrace();
                myCamera = null;
            }
            // A cancelled task still opens the camera but skips configuring it; onCancelled then
            // releases it.
            if (myCamera != null && !isCancelled()) {
                // Only the on-screen preview is rotated to portrait; frame data stays landscape,
                // which detectBarcode accounts for.
                myCamera.setDisplayOrientation(90);
                // INFO カメラのプレビューはポートレートを利用する(横向きで対応してます)
                try {
                    myCamera.setPreviewDisplay(surfaceView.getHolder());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                initFromCameraParameters(myCamera);
                setCameraParameters(myCamera);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (myCamera != null) {
                myCamera.release();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (myCamera != null) {
                // Tells the camera machine that a configured camera now exists.
                getCameraFsm().ready();
            }
        }
    }

    /**
     * Autofocus cycle: the timer posts autofocusRunner, the machine then calls onStartAutoFocus,
     * and the camera's callback reports completion through autofocusFinished, leaving the next
     * step to the machine. The success flag of a focus attempt is ignored.
     */
    protected class BarcodeScanCameraAutoFocusAction implements
            CameraAutoFocusAction, Camera.AutoFocusCallback {
        private boolean stopped_;

        private final Runnable autofocusRunner = new Runnable() {
            public void run() {
                cameraAutoFocusFsm_.startAutoFocus();
            }
        };

        public BarcodeScanCameraAutoFocusAction() {
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            cameraAutoFocusFsm_.autofocusFinished();
        }

        @Override
        public void onStartAutoFocusTimer() {
            handler_.postDelayed(autofocusRunner, AUTOFOCUS_TIMER_INTERVAL);
        }

        @Override
        public void onStopAutoFocusTimer() {
            // Removes only a pending runner; a focus attempt already started is stopped through
            // onStopAutoFocus.
            handler_.removeCallbacks(autofocusRunner);
        }

        @Override
        public void onStartAutoFocus() {
            myCamera.autoFocus(this);
        }

        @Override
        public void onStopAutoFocus() {
            myCamera.cancelAutoFocus();
        }

        public boolean isStopped() {
            return this.stopped_;
        }

        public void setStopped(boolean stopped) {
            this.stopped_ = stopped;
        }

        @Override
        public boolean isSurfaceCreated() {
            return BarcodeScanFragment.this.isSurfaceCreated();
        }
    }

    protected class BarcodeScanCameraAction implements CameraAction,
            Camera.PreviewCallback {
        private BarcodeScanCameraCreationTask task_ = null;

        /**
         * Each create starts a fresh task; the surface is made visible through post, so the change
         * runs on the UI thread.
         */
        public void create() {
            task_ = new BarcodeScanCameraCreationTask();
            task_.execute();
            surfaceView.post(new Runnable() {

                @Override
                public void run() {
                    surfaceView.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void destroy() {
            // Releases the camera and hides the surface, undoing what create set up.
            myCamera.release();
            surfaceView.post(new Runnable() {
                @Override
                public void run() {
                    surfaceView.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void cancelCreation() {
            // cancel(false) does not interrupt Camera.open; it only makes isCancelled true and
            // routes completion to onCancelled.
            task_.cancel(false);
        }

        @Override
        public boolean isResumed() {
            return resumed_;
        }

        @Override
        public void startPreview() {
            try {
                // The display is attached again before starting, since the surface may have been
                // recreated after the creation task ran. An IOException is ignored and the preview
                // callback is still set.
                myCamera.setPreviewDisplay(surfaceView.getHolder());
                myCamera.startPreview();
            } catch (IOException e) {
            }
            myCamera.setPreviewCallback(this);
            cameraAutoFocusFsm_.start();
        }

        @Override
        public void stopPreview() {
            // The frame callback is cleared before stopping, so no further frames reach
            // onPreviewFrame.
            myCamera.setPreviewCallback(null);
            myCamera.stopPreview();
            cameraAutoFocusFsm_.stop();
        }

        @Override
        public boolean isSurfaceCreated() {
            return BarcodeScanFragment.this.isSurfaceCreated();
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (data == null) {
                return;
            }
            if (scanBarcode(data, camera)) {
                handleScanBarcodeSuccess();
                // Scanning stops after the first hit; it restarts when the result dialog is
                // dismissed or the preview is started again.
                cameraFsm_.stop();
            }
        }

        protected boolean scanBarcode(byte[] data, Camera camera) {
            Image convertedImage = detectBarcode(data, camera);
            // scanImage returns the number of symbols found, so any nonzero value means a hit.
            int result = scanner.scanImage(convertedImage);
            if (result != 0) {
                return true;
            }
            return false;
        }

        protected void handleScanBarcodeSuccess() {
            // Only the first decoded symbol is used, even when several are found.
            SymbolSet syms = scanner.getResults();
            Iterator<Symbol> iter = syms.iterator();
            if (iter.hasNext()) {
                // バイブでバーコードの読み込みが完了したの知らせる
                vibrate();
                Symbol sym = (Symbol) iter.next();
                readCode_ = sym.getData();
                logger_.log("handleScanBarcodeSuccess", "barcode=" + readCode_);
                model_.asyncRequest(readCode_);
            }
        }

        protected void vibrate() {
            Vibrator v = (Vibrator) getActivity().getSystemService(
                    Context.VIBRATOR_SERVICE);
            // Vibration is skipped when the service is unavailable.
            if (v != null) {
                v.vibrate(VIBRATOR_DURATION);
            }
        }

    }

    /**
     * BarcodeModelからの通知を処理するクラス
     */
    protected class GetItemInfoObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            // The model's notification data must be a Message; its what field selects the handler,
            // and any other value only refreshes the indicator.
            Message msg = (Message) data;
            if (msg.what == R.id.msg_api_result) {
                onApiResultReceived(msg);
            } else if (msg.what == R.id.msg_item) {
                onItemRecived(msg);
            }
            activityIndicator_.setVisibility(model_.isBusy() ? View.VISIBLE
                    : View.GONE);
        }

        protected void onApiResultReceived(Message msg) {

            String resultMessage = (String) msg.obj;
            // The alert shows the model's result text, with this fragment as both button listener
            // and dismiss listener.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(resultMessage);
            builder.setPositiveButton(
                    GlobalConfig.getStringOK(getActivity()),
                    BarcodeScanFragment.this);
            alertDlg_ = builder.create();
            alertDlg_.setOnDismissListener(BarcodeScanFragment.this);
            alertDlg_.show();
        }

        /**
         * 商品情報取得
         * 
         * @param msg
         */
        protected void onItemRecived(Message msg) {

            // With item information present, the item page is pushed using its name and URL, and
            // the scan is logged with the code read earlier.
            if (model_.getNewItemInfo() != null) {
                GetItemInfo barcodeitem = model_.getNewItemInfo();
                StoryManager.getInstance().openPushWindow(barcodeitem.getItemName(),
                        barcodeitem.getItemInfoUrl());

                AnalyticsManager.ALOG("/barcode/scan/", AnalyticsParams
                        .create().add("id", getReadCode()));

            }
        }
    };

}
