/*
 * Builds and keeps one AlertDialog offering picture sources (camera, device album, in-app album)
 * plus a cancel button, showing only the source buttons whose flag bits are set. build() inflates
 * the layout, but only the first call creates the dialog and wires the click listeners; later
 * calls return that same dialog, and the title and flags they pass are ignored. Each source click
 * logs an analytics event and gets a handler of the matching kind from PictureHandlerFactory. It
 * then registers that handler with the owning activity, calls createSource, and closes the dialog.
 * The handler from the latest click stays readable through getHandler. Before build, show and
 * cancel do nothing and isShowing returns false.
 */
package com.ralnetra.haoyun.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ralnetra.haoyun.AbstractActivity;
import com.ralnetra.haoyun.R;
import com.ralnetra.haoyun.picture.PictureHandler;
import com.ralnetra.haoyun.picture.PictureHandlerFactory;

public class PictureChooserDialog {

  /**
   * Bit flags that are combined with OR into btnFlags; for example BUTTON_CAMERA |
   * BUTTON_PHOTO_ALBUM = 3 shows the camera and device album buttons and hides the in-app album
   * button.
   */
  public static final int	BUTTON_CAMERA	    = 0x00000001;
  public static final int	BUTTON_PHOTO_ALBUM	= 0x00000002;
  public static final int	BUTTON_HAOYUN_ALBUM	= 0x00000004;

  /**
   * Chooses the analytics category: "AddImage" is used as the event category itself, while any
   * other value makes camera, album and cancel events log under "Settings"/"Avatar"; the
   * no-argument constructor sets "Settings".
   */
  private String	 _albumType;
  private AlertDialog	      _dialog;

  private Button	_btnCamera;
  private Button	_btnHaoyunAlbum;
  private Button	_btnAlbum;
  private Button	_btnCancel;

  private AbstractActivity	 _ownActivity;
  /**
   * Handler returned by the latest source click; null until a source button is clicked, and null
   * again if the factory returned null for that kind.
   */
  private PictureHandler	_handler;

  public PictureChooserDialog() {
    super();
    _albumType = "Settings";
  }

  public PictureChooserDialog(String pictureFolder) {
    super();
    _albumType = pictureFolder;
  }

  public AlertDialog build(AbstractActivity ownActivity, int titleResourceId, int btnFlags) {
    _ownActivity = ownActivity;
    // The layout is inflated on every call, but it is only used when the dialog does not exist
    // yet.
    LayoutInflater inflater = (LayoutInflater) _ownActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.dialog_picture_chooser, null);

    // Only the first call builds the dialog, so a second build with a different title or different
    // flags still returns the first dialog unchanged.
    if (_dialog == null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(_ownActivity);
      builder.setTitle(titleResourceId).setView(view);

      initButtons(view, btnFlags);

      _dialog = builder.create();
    }
    return _dialog;
  }

  public boolean isShowing() {
    return ((_dialog != null) && _dialog.isShowing());
  }

  public void show() {
    if (_dialog != null) {
      _dialog.show();
    }
  }

  public void cancel() {
    if (_dialog != null) {
      _dialog.cancel();
    }
  }

  public PictureHandler getHandler() {
    return _handler;
  }

  // ///////////////////////////////////////////////////////////////////////////
  // protected methods
  protected void onClickCamera() {
	// Comparing the constant-side call would be null-tolerant; here _albumType must be non-null,
	// which both constructors ensure unless null is passed explicitly.
	if(_albumType.equals("AddImage")){
		_ownActivity.getAnalyticsTracker().trackEvent(_albumType, "Camera", "", 1);
	}else{
		_ownActivity.getAnalyticsTracker().trackEvent("Settings", "Avatar", "Camera", 1);
	}
    // The PIC_FROM_* handler kinds are passed to PictureHandlerFactory and must match what it
    // expects.
    _handler = startHandler(PictureHandler.PIC_FROM_CAMERA);
    // The dialog is closed only after the handler has been started, so the activity already holds
    // the new handler when the dialog goes away.
    cancel();
  }

  protected void onClickHaoyunAlbum() {
	// Unlike the other buttons, this event always logs under "Settings"/"Avatar" whatever
	// _albumType holds.
	_ownActivity.getAnalyticsTracker().trackEvent("Settings", "Avatar", "HaoyunAlbum", 1);
    _handler = startHandler(PictureHandler.PIC_FROM_HAOYUN);
    cancel();
  }

  protected void onClickAlbum() {
	if(_albumType.equals("AddImage")){
		_ownActivity.getAnalyticsTracker().trackEvent(_albumType, "DeviceAlbum", "", 1);
	}else{
		_ownActivity.getAnalyticsTracker().trackEvent("Settings", "Avatar", "HDeviceAlbum", 1);
	}
    _handler = startHandler(PictureHandler.PIC_FROM_GALLERY);
    cancel();
  }

  protected void onClickCancel() {
	if(_albumType.equals("AddImage")){
		_ownActivity.getAnalyticsTracker().trackEvent(_albumType, "Cancel", "", 1);
	}else{
		_ownActivity.getAnalyticsTracker().trackEvent("Settings", "Avatar", "Cancel", 1);
	}
    
    cancel();
  }

  // ///////////////////////////////////////////////////////////////////////////
  // private methods
  private void initButtons(View view, int btnFlags) {
    _btnCamera = (Button) view.findViewById(R.id.btn_camera);
    _btnHaoyunAlbum = (Button) view.findViewById(R.id.btn_haoyun_album);
    _btnAlbum = (Button) view.findViewById(R.id.btn_album);
    _btnCancel = (Button) view.findViewById(R.id.btn_cancel);

    // visible
    if ((btnFlags & BUTTON_CAMERA) == 0) {
      _btnCamera.setVisibility(View.GONE);
    }
    if ((btnFlags & BUTTON_HAOYUN_ALBUM) == 0) {
      _btnHaoyunAlbum.setVisibility(View.GONE);
    }
    if ((btnFlags & BUTTON_PHOTO_ALBUM) == 0) {
      _btnAlbum.setVisibility(View.GONE);
    }

    // set on click listeners
    _btnCamera.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onClickCamera();
      }
    });
    _btnHaoyunAlbum.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onClickHaoyunAlbum();
      }
    });
    _btnAlbum.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onClickAlbum();
      }
    });
    _btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onClickCancel();
      }
    });
  }

  /**
   * Returns null without touching the activity when the factory has no handler for the given kind.
   * Otherwise the handler is registered with the activity before setOwnActivity and createSource
   * run.
   */
  private PictureHandler startHandler(int which) {
    PictureHandler ph = PictureHandlerFactory.createHandler(which);
    if (ph != null) {
      _ownActivity.setPictureHandler(ph);
      ph.setOwnActivity(_ownActivity);
      ph.createSource();
    }
    return ph;
  }
}
