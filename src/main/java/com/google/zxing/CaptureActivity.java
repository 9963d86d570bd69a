/*
 * Runs a camera preview and passes every frame to a zxing MultiFormatReader. Each decoded text
 * goes through addCode into one of GVariables' five code lists, chosen by the
 * panpass.intent.params4 extra. The camera opens in onResume and is released in onPause, while the
 * surface arrives through SurfaceHolder callbacks; whichever of the two comes second starts the
 * preview. Decoding runs in each frame callback, and a duplicate code is rejected with a toast.
 */
package com.google.zxing;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.example.panpass.base.GVariables;
import com.example.panpass.feiheapp.R;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫码：相机预览的每一帧都交给 zxing 识别，识别出的码原样加入 GVariables 的 CodelistN
 * （N = panpass.intent.params4，1-5），同一个码只加一次。按返回键结束扫码。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * True between surfaceCreated and surfaceDestroyed; it tells onResume that the surface already
	 * exists.
	 */
	private boolean hasSurface = false;
	private String workstate;
	/**
	 * One reader serves all frames; its hints are set once in onCreate and its state is reset
	 * after each frame.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		workstate = getIntent().getStringExtra("panpass.intent.params4");
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER makes zxing search each frame more thoroughly, at the cost of time.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open() takes the first back-facing camera; the preview callback is set before the
		// preview starts.
		camera = Camera.open();
		camera.setPreviewCallback(this);
		// After a pause the surface may still exist, and surfaceCreated is not called again, so
		// the preview starts here.
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is removed before stopping and releasing, so no frame reaches
			// onPreviewFrame from a released camera; camera is then set to null so surfaceCreated
			// will not use it.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			// If attaching the display fails, the error is printed and the preview starts anyway.
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		// When onResume opened the camera before the surface existed, the preview starts here.
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		// 预览尺寸由相机参数决定，画面尺寸变化不影响识别
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// Uses the whole frame with no crop and no mirroring; the first width×height bytes of an
		// NV21 frame are luminance, which is all this source reads.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			// Each frame that decodes adds its text; a code held in front of the camera decodes
			// again on later frames and then meets the duplicate check.
			addCode(result.getText());
		} catch (ReaderException e) {
			// 这一帧里没有可识别的码，等下一帧
		} finally {
			// Runs after success and failure alike, clearing state left from the last decode.
			reader.reset();
		}
	}

	// 把码加入当前业务的扫码列表，重复的码不加
	private void addCode(String code) {
		GVariables g = GVariables.getInstance();
		List<String> list;
		// Chooses the list by the extra: 1 to 4 map to lists 1 to 4, and any other value goes to
		// list 5.
		switch (workstate) {
		case "1":
			list = g.getCodelist1();
			break;
		case "2":
			list = g.getCodelist2();
			break;
		case "3":
			list = g.getCodelist3();
			break;
		case "4":
			list = g.getCodelist4();
			break;
		default:
			list = g.getCodelist5();
			break;
		}
		// contains uses equals, so only the exact same text counts as a duplicate.
		if (list.contains(code)) {
			Toast.makeText(this, "该码已扫描：" + code, Toast.LENGTH_SHORT).show();
			return;
		}
		// Copies the list and stores the copy through the setter, instead of changing the list in
		// place.
		List<String> codes = new ArrayList<String>(list);
		codes.add(code);
		// Same mapping as above, so the copy goes back to the list it came from.
		switch (workstate) {
		case "1":
			g.setCodelist1(codes);
			break;
		case "2":
			g.setCodelist2(codes);
			break;
		case "3":
			g.setCodelist3(codes);
			break;
		case "4":
			g.setCodelist4(codes);
			break;
		default:
			g.setCodelist5(codes);
			break;
		}
		// The toast shows the newly added code.
		Toast.makeText(this, code, Toast.LENGTH_SHORT).show();
	}
}
