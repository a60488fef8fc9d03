/*
 * Runs the camera from a worker thread: the public request methods only post handler messages, and
 * handleMessage opens the camera, sizes the preview and picture to the surface, and starts and
 * stops the preview. Preview frames go to the PreviewCallback with the chosen size, and the
 * consumer returns each buffer through addCallbackBuffer so the buffered callback keeps receiving
 * frames. A self-rescheduling watchdog message runs continuous autofocus with a deadline and
 * switches to a plain preview callback when frames stall. takePicture only sets a flag, and the
 * capture happens in onAutoFocus. Camera, torch and flash state notices are posted through
 * runOnUIThread.
 */
package com.cyberix.vinscanner;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.regex.Pattern;

public class CameraThread extends WorkerThread
    implements SurfaceHolder.Callback, Camera.PictureCallback, Camera.PreviewCallback, 
    Camera.ShutterCallback, Camera.AutoFocusCallback {

    /**
     * When null, beginPreview and haltPreview post no start or stop notices.
     */
    public interface CameraCallback {
        public void onPreviewStarted();
        public void onPreviewStopped();
    }

    /**
     * A non-null value turns on flash handling: MSG_SURFACECHANGED sets the flash parameters, and
     * beginPreview creates the FlashLight and reports OFF when it is supported and DISABLED
     * otherwise.
     */
    public interface TorchCallback {
        public void setTorchStatus(TorchStatus status);

        public enum TorchStatus {
            DISABLED,
            ON,
            OFF,
        }
    }

    /**
     * Receives each preview frame together with the size recorded in MSG_SURFACECHANGED.
     */
    public interface PreviewCallback {
        public void onPreviewFrame(byte[] yuvData, int width, int height);
    }

    /**
     * Called directly from the camera callbacks, not through runOnUIThread; the JPEG data may be
     * null.
     */
    public interface PictureCallback {
        public void onPictureTaken(byte[] jpegData);
        public void onShutter();
    }

    // Call these functions to request things, callbacks called asynchronously.
    // Flash only available if torchCallback is provided.
    public void setFlash(boolean flashOn) { handler.sendMessage(handler.obtainMessage(MSG_SETFLASH, Boolean.valueOf(flashOn))); }
    /**
     * Each request only posts a message, and handleMessage does the work later.
     */
    public void stopPreview() { handler.sendEmptyMessage(MSG_STOPPREVIEW); }
    public void restartPreview() { handler.sendEmptyMessage(MSG_RESTARTPREVIEW); }
    /**
     * Returning a buffer also decrements frameCount, which the watchdog reads to detect stalled
     * frames.
     */
    public void addCallbackBuffer(byte[] buffer) { handler.sendMessage(handler.obtainMessage(MSG_ADDCALLBACKBUFFER, buffer)); }
    public void autoFocus() { handler.sendEmptyMessage(MSG_AUTOFOCUS); }
    /**
     * The picture is taken in onAutoFocus, after either a real focus result or a focus timeout
     * detected by the watchdog.
     */
    public void takePicture() { takingPicture = true; autoFocus(); }

    SurfaceView surfaceView;
    
    final CameraCallback cameraCallback;
    final TorchCallback torchCallback;
    /**
     * A null previewCallback disables buffered frames, frame-stall recovery and the continuous
     * autofocus loop.
     */
    private final PreviewCallback previewCallback;
    private final PictureCallback pictureCallback;
    
    private ScannerCamera scannerCamera;
    private FlashLight flashLight;
    /**
     * Preview size applied in MSG_SURFACECHANGED and passed with every frame.
     */
    private int previewHeight;
    private int previewWidth;
    private boolean previewing = false;
    /**
     * True while the plain preview callback installed by the watchdog is active.
     */
    private boolean recovering = false;
    
    /**
     * Incremented for each delivered frame and decremented for each returned buffer; it is never
     * reset here.
     */
    private long frameCount = 0;
    /**
     * Time after which the watchdog treats autofocus as finished; Long.MAX_VALUE means no focus is
     * pending.
     */
    private long autoFocusDeadline = 0;
    /**
     * Volatile because takePicture can set it from another thread while handler and camera
     * callbacks read it.
     */
    private volatile boolean takingPicture = false;

    public CameraThread(SurfaceView surfaceView, CameraCallback cameraCallback, TorchCallback torchCallback,
    		PreviewCallback previewCallback, PictureCallback pictureCallback) {
        super();
        this.surfaceView = surfaceView;
        this.cameraCallback = cameraCallback;
        this.torchCallback = torchCallback;
        this.previewCallback = previewCallback;
        this.pictureCallback = pictureCallback;
    }
    
    // Handler messages
    private static final int MSG_SETFLASH = 0x1004;
    private static final int MSG_STOPPREVIEW = 0x1005;
    private static final int MSG_SURFACECHANGED = 0x1006;
    private static final int MSG_RESTARTPREVIEW = 0x1007;
    private static final int MSG_ADDCALLBACKBUFFER = 0x1008;
    private static final int MSG_AUTOFOCUS = 0x1009;
    private static final int MSG_PULSEWATCHDOG = 0x1011;
    private static final int MSG_SETUP = 0x1003;

    // Autofocus timings in milliseconds
    private static final long DWELL_TIME = 1000L;
    /**
     * DWELL_TIME is the pause between focus cycles; FOCUS_TIMEOUT limits how long a running
     * autoFocus call may take before the watchdog gives up on it.
     */
    private static final long FOCUS_TIMEOUT = 5000L;

    @Override
    public void setup() {
        // The surface callback is registered before MSG_SETUP is posted, so a surface change
        // reported while the camera opens is queued behind setup.
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        // Handle the rest asynchronously
        handler.sendEmptyMessage(MSG_SETUP);
    }

    @Override
    public void teardown() {
        SurfaceHolder holder = surfaceView.getHolder();
        if (holder != null) { holder.removeCallback(this); }
        
        // The light is switched off before the camera it was built on is released.
        if (flashLight != null) {
        	flashLight.setOn(false);
        	flashLight = null;
        }
        
        if (scannerCamera != null) {
        	scannerCamera.release();
        }
    }

    @Override
    public void finish() {
        stopPreview();
        super.finish();
        if (surfaceView != null) {
	        surfaceView.setVisibility(View.GONE);
	        surfaceView = null;
        }
    }


    /**
     * Splits camera parameter lists such as "640x480,1280x720" into entries.
     */
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");
    /**
     * Reads the camera's size list for the given prefix ("preview" or "picture"). If no entry fits
     * within max, it retries with no upper bound. It returns null when the list is absent or no
     * entry parses and reaches min.
     */
    private Point findBestSizeFor(Camera.Parameters params, String videoOrPhoto, Point target, int min, int max) {
    	// Start with the param_video_size-values if supplied
    	// Otherwise use param_video_size-value (singular)

    	String values = params.get(videoOrPhoto + "-size-values");
    	if (values == null) {
    		values = params.get(videoOrPhoto + "-size-value");
    	}
    	Point result = null;
    	if (values != null) {
    		log(videoOrPhoto + "size-value[s]: " + values);
    		result = findBestSize(values, target, min, max);

            // Retry without the upper bound
            if (result == null)
            	result = findBestSize(values, target, min, Integer.MAX_VALUE);
    	}

    	return result;
    }

    /**
     * Scores each "WxH" entry whose longer side lies in [min, max] as the aspect-ratio error times
     * 1,000,000 plus how far the longer side exceeds min. The lowest score wins, so ratio counts
     * first and then the smallest size. For a 1280x720 target with min 480, 1280x720 scores 800,
     * while 800x480 scores about 111,400.
     */
    private Point findBestSize(String values, Point target, 
    		int min, int max) {
    	log("FindBestSize: " + target + "," + min + "," + max);
        float bestDifference = Float.MAX_VALUE;
        float absRatio = (float)target.x / (float)target.y;

    	String[] sizes = COMMA_PATTERN.split(values);
    	int bestX = 0;
    	int bestY = 0;
    	for (String size : sizes) {
    		int x_split = size.trim().indexOf('x');
    		if (x_split < 0) continue;

    		int width, height;
    		try {
    			width = Integer.parseInt(size.trim().substring(0, x_split));
    			height = Integer.parseInt(size.trim().substring(x_split+1));
    		} catch (NumberFormatException e) {
    			continue;
    		}
    		int absSize = Math.max(width, height);

    		// Don't even consider sizes outside of min / max
    		if (absSize < min || absSize > max) continue;

    		float testRatio = (float)width / (float)height;
    		float difference = Math.abs(absRatio - testRatio) * 1000000 + absSize - min;
    		log("ABS: " + difference + ", SIZE: " + size.trim()+", v:" + testRatio);
    		if (difference < bestDifference) {
    			bestX = width;
    			bestY = height;
    			bestDifference = difference;
    			// A zero score needs an exact ratio and a longer side equal to min, so no later
    			// entry can beat it.
    			if (bestDifference == 0) break;
    		}
    	}
    	// bestX and bestY stay 0 when no entry qualified, which gives null.
    	Point result = (bestX > 0 && bestY > 0) 
    			? new Point(bestX, bestY) 
    			: null;
    	log("Result: " + result);
    	return result;
    }
    
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_SETUP: {
        	// Open the system camera
        	try {
        		// Constructors are tried in order, and any Throwable moves on to the next; the
        		// plain ScannerCamera is the last resort.
        		scannerCamera = new ScannerCamera9();
        	}
        	catch (Throwable t1) {
        		try {
        			scannerCamera = new ScannerCamera8();
        		}
        		catch (Throwable t2) {
        			scannerCamera = new ScannerCamera();
        		}
        	}
        	// Up to three open attempts; a thrown exception waits 200 ms before the retry, while a
        	// false return retries at once.
        	for (int attempt=0; attempt < 3; attempt++) {
        		try {
        			if (scannerCamera.open())
        				break;
        		} catch (Exception e) {
        			Log.e("SCANNER", "Error opening camera: " + e.getMessage());
        			// Wait a moment and try again    
        			try {
        				Thread.sleep(200);
        			} catch (InterruptedException t) {
        				// ignore this exception.
        			}
        		}
        	}
        	// On failure the camera is dropped, the UI is told, and the watchdog is never started.
        	if (scannerCamera.closed()) {
        		scannerCamera = null;
        		// Unsuccessful!
        		runOnUIThread(new CameraFailedNotifier(this));
        		return;
        	}
            

        	SurfaceHolder holder = surfaceView.getHolder();
            // Apply the current surface size right away if the surface is already valid.
            Surface surface = holder.getSurface();
            // The holder callback reports only later changes, so an already valid surface is
            // configured here with its current frame, through surfaceChanged's landscape check.
            if (surface != null && surface.isValid()) {
            	log("SurfaceView VALID");
                Rect r = holder.getSurfaceFrame();
                surfaceChanged(holder, 0, r.width(), r.height());
            }
            
        	runOnUIThread(new CameraReadyNotifier(this));

            // The check keeps a single watchdog chain running.
            if (!handler.hasMessages(MSG_PULSEWATCHDOG)) {
            	handler.sendEmptyMessage(MSG_PULSEWATCHDOG);
            }

        	break;
        }

        case MSG_STOPPREVIEW: {
            haltPreview(false);
            break;
        }

        case MSG_RESTARTPREVIEW: {
            beginPreview();
            break;
        }
        
        case MSG_SURFACECHANGED: {
            // The preview must be stopped before the parameters and display are changed.
            haltPreview(false);
        	    
            SurfaceHolder holder = (SurfaceHolder)msg.obj;
            int width = msg.arg1;
            int height = msg.arg2;
            
            // Any exception here is printed and swallowed, which leaves the preview halted until
            // another surface change or restart.
            try {
				Camera.Parameters params = scannerCamera.getParameters();
	
				// Find a good preview size and photo size
				Point previewTarget = width > height ? new Point(width, height) : new Point(height, width);
				Point preview = findBestSizeFor(params, "preview", previewTarget, 480, previewCallback != null ? Math.min(1024, previewTarget.x) : previewTarget.x);
	
	            if (preview == null) {
	                // When no listed size fits, the target is rounded down to multiples of 8, so
	                // 1366x768 becomes 1360x768.
	                preview = new Point((previewTarget.x >> 3) << 3, (previewTarget.y >> 3) << 3);
	            }
	            params.setPreviewSize(preview.x, preview.y);
	
				// The picture size follows the chosen preview's aspect ratio and prefers a longer
				// side between 800 and 1280.
				Point picture = findBestSizeFor(params, "picture", preview, 800, 1280);
				if (picture != null) {
					log("PictureSize: " + picture.x + "x" + picture.y);
					params.setPictureSize(picture.x, picture.y);
				}
				
				if (torchCallback != null) {
					// set torch params
					// The Behold II on SDK 3 takes a different flash value.
					if (Build.MODEL.contains("Behold II") && 
	                    AQActivity.sdkVersion == 3)
						params.set("flash-value", 1);
					else
						params.set("flash-value", 2);
					
					// Commas on both ends make ",off," match only a whole entry; a missing list
					// becomes ",null," and leaves the mode unset.
					String flash_options = "," + params.get("flash-mode-values") + ",";
					String OFF = ",off,";
					if (flash_options.indexOf(OFF) >= 0) {
						params.set("flash-mode", "off");
					}
				}
				
				// Select an image format.
				params.setPictureFormat(ImageFormat.JPEG);
	            
            	scannerCamera.setParameters(params);
	
	            // Recalculate the size
	            Camera.Size previewSize = params.getPreviewSize();
	            // The size is read back from params so that frames report the size actually set.
	            previewHeight = previewSize.height;
	            previewWidth = previewSize.width;
	            scannerCamera.setPreviewDisplay(holder);
	
	            // Go!
	            beginPreview();
			} catch (Exception e) {
				// Catching operation exceptions
				e.printStackTrace();
			}
            
            break;
        }

        case MSG_ADDCALLBACKBUFFER: {
        	// The camera may already be released; check for null
        	if (scannerCamera != null) {
        		scannerCamera.addCallbackBuffer((byte[]) msg.obj);
        	}
            // The count drops even when the camera has already been released.
            frameCount--;
            break;
        }

        case MSG_SETFLASH: {
        	// The FlashLight is created only in beginPreview when torchCallback is set; without it
        	// the request is ignored.
        	if (flashLight == null) break;

        	Boolean flashOn = (Boolean)msg.obj;
        	// The preview is stopped and the callback buffers are registered again around the
        	// switch; previewing stays true throughout.
        	scannerCamera.stopPreview();
        	
        	// clear and re-register the preview callback
            if (previewCallback != null) {
	        	scannerCamera.clearPreviewCallback();
            	scannerCamera.setupCallbackBuffers(scannerCamera.getParameters());
	        	scannerCamera.setPreviewCallbackWithBuffer(this);
            }
        	
        	flashLight.setOn(flashOn);
        	runOnUIThread(new FlashStateNotifier(this, flashOn));
        	scannerCamera.startPreview();
            break;
        }
        
        case MSG_AUTOFOCUS: {
        	log("AUTOFOCUS");
        	// The deadline starts at one dwell period so that the watchdog retries a skipped or
        	// failed autoFocus. A focus that starts gets FOCUS_TIMEOUT instead.
        	long presentTime = System.currentTimeMillis();
        	autoFocusDeadline = presentTime + DWELL_TIME;
        	if (previewing) {
        		try {
        			scannerCamera.autoFocus(this);
        			autoFocusDeadline = presentTime + FOCUS_TIMEOUT;
        		} catch (Exception e) {
        			// Couldn't autofocus.  That happens.
        		}
        	}
            break;
        }

        case MSG_PULSEWATCHDOG: {
        	// The pulse is rescheduled first, every 100 ms, so it continues whatever the checks
        	// below do.
        	handler.sendEmptyMessageDelayed(MSG_PULSEWATCHDOG, 100);
   			if (previewing) {
   				// Autofocus timed out; treat it as finished and keep autofocusing.
   				if (System.currentTimeMillis() > autoFocusDeadline) {
   					// Reports the timeout to onAutoFocus as a failure. That takes any pending
   					// picture and, with a frame consumer, schedules the next focus immediately.
   					onAutoFocus(false, scannerCamera.camera);
   				}
   				// If the camera isn't recovering, see if we haven't had enough frames
   				// in a little while.
	            if (previewCallback != null && !recovering && frameCount < 5) {
	            	log("RECOVERY " + frameCount);
	                scannerCamera.setPreviewCallback(this);
	                recovering = true;
	            }
   			}
            break;
        }
        }
    }

    /**
     * Does nothing unless previewing. When waitingOnPictureCallback is true, the camera is left
     * running for the capture, and only the state and the notices change.
     */
    private void haltPreview(boolean waitingOnPictureCallback) {
        if (previewing) {
            previewing = false;

            // stopPreview is called hastily on onShutter, defer it
            if (!waitingOnPictureCallback) {
            	if (previewCallback != null) { scannerCamera.clearPreviewCallback(); }
            	scannerCamera.stopPreview();
            }

            // The notifier is told whether to turn the light off and whether to report the stop.
            boolean turnOffFlash = flashLight != null;
            boolean hasPreviewStoppedCallback = cameraCallback != null;
            if (hasPreviewStoppedCallback || turnOffFlash) {
            	runOnUIThread(new PreviewStopNotifier(this, turnOffFlash, hasPreviewStoppedCallback));
            }
        }
    }

    /**
     * Starts the preview and resets focus and picture state. With a frame consumer it also
     * registers callback buffers and schedules the first autofocus after DWELL_TIME.
     */
    private void beginPreview() {
    	// If they didn't pass flash callbacks, the flash is unusable.
    	scannerCamera.startPreview();
        if (torchCallback != null) {
            if (flashLight == null) {
            	// The FlashLight is created on the first start and reused afterwards.
            	flashLight = new FlashLight(surfaceView.getContext(), scannerCamera.camera);
            }
            TorchCallback.TorchStatus status = flashLight.isSupported() ? TorchCallback.TorchStatus.OFF : TorchCallback.TorchStatus.DISABLED;
            runOnUIThread(new TorchStatusNotifier(this, status));
        }
        if (cameraCallback != null)
        	runOnUIThread(new PreviewStartedNotifier(this));
        // No focus is pending yet, so the watchdog won't fire, and any pending picture request is
        // dropped.
        autoFocusDeadline = Long.MAX_VALUE;
        takingPicture = false;
        previewing = true;
        
        if (previewCallback != null) {
            scannerCamera.setupCallbackBuffers(scannerCamera.getParameters());
            scannerCamera.setPreviewCallbackWithBuffer(this);
            recovering = false;
            handler.sendEmptyMessageDelayed(MSG_AUTOFOCUS, DWELL_TIME);
        }
    }
    /**
     * JPEG result from camera.takePicture; null data is logged as length -1.
     */
    public void onPictureTaken(byte[] data, Camera camera) {
    	log("onPictureTaken: " + (data == null ? -1 : data.length));
        pictureCallback.onPictureTaken(data);
    }

    /**
     * Marks the preview as stopped without calling stopPreview while the capture is under way,
     * then forwards the shutter event.
     */
    public void onShutter() {
    	log("onShutter");
        // stopPreview is called hastily on onShutter, defer it
        haltPreview(true);
        pictureCallback.onShutter();
    }
    
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Null frames are ignored and not counted.
        if (data == null) return;

        frameCount++;
        // Enough frames arrive again; drop the recovery preview callback.
        if (frameCount > 5) {
        	// Removes the plain callback the watchdog installed during recovery.
        	scannerCamera.setPreviewCallback(null);
        	recovering = false;
	    }
        previewCallback.onPreviewFrame(data, previewWidth, previewHeight);
    }

    /**
     * Clearing the deadline stops the watchdog from firing again. After a successful focus the
     * next cycle waits DWELL_TIME, and after a failed one it runs at once. Without a frame
     * consumer no further focus is scheduled.
     */
    public void onAutoFocus(boolean success, Camera camera) {
    	// beyond dwell time
    	autoFocusDeadline = Long.MAX_VALUE;
    	if (takingPicture) {
    		// This object serves as both the shutter callback and the JPEG callback, with no raw
    		// callback.
    		camera.takePicture(CameraThread.this, null, CameraThread.this);
    	}
        if (previewCallback != null) {
        	handler.sendEmptyMessageDelayed(MSG_AUTOFOCUS, success ? DWELL_TIME : 0);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    	log("surfaceChanged holder: " + holder + ", format "+ format+", "+ width+"x"+ height);
        // In portrait mode the preview is stopped instead.
    	if (width >= height) {
    		// Width and height travel in arg1 and arg2, and the holder in obj.
    		Message msg = handler.obtainMessage(MSG_SURFACECHANGED, width, height, holder);
    		handler.sendMessage(msg);
    	}
    	else {
    		this.stopPreview();
    	}
    }

    public void surfaceCreated(SurfaceHolder holder) {
    	log("surfaceCreated");
    }

    /**
     * Only logged; the camera is released in teardown.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
    	log("surfaceDestroyed");
    }


}
