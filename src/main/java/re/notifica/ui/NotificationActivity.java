/*
 * Activity that shows an opened notification and carries out its actions. onCreate shows either a
 * fragment named by the notification type or its plain message. The options menu lists actions by
 * index. Choosing one either delegates to a NotificationAction subclass named by the action type,
 * or records a pending result and collects a reply: a camera image, optionally with text, or text
 * alone. onActivityResult downsamples, rotates and compresses the photo, uploads it, then creates
 * a reply with the text and media URL. imageUri and pendingResult carry state from the menu choice
 * to these later callbacks.
 */
package re.notifica.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.R;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;
import re.notifica.model.NotificarePendingResult;

public class NotificationActivity extends FragmentActivity {
	/**
	 * Upper bound on decoded pixels: 640 × 480 = 307,200.
	 */
	private static final int MAX_PIXELS = 640*480;
    static final String TAG = NotificationActivity.class.getSimpleName();
    
    /**
     * Set just before the camera is launched, and read again when its result returns.
     */
    public Uri imageUri;
    /**
     * Notification and action that a reply belongs to; the send buttons read it, so it must be set
     * before they are pressed.
     */
    public NotificarePendingResult pendingResult;
    
    /**
     * Expects options already filled by a bounds-only decode. Returns the smallest power of two
     * that brings the sampled pixel count to at most MAX_PIXELS.
     */
    protected static int calculateSampleSize(BitmapFactory.Options options) {
       int width=options.outWidth;
       int height=options.outHeight;
       int pixels=width*height;
       
       int sampleSize=1;
       // Sampling by n shrinks each side by n, so pixels shrink by n². For 3264×2448 (7,990,272
       // pixels): 1 → 7,990,272, 2 → 1,997,568, 4 → 499,392, 8 → 124,848, so the result is 8.
       while ((pixels/(sampleSize*sampleSize)) > MAX_PIXELS){
          sampleSize=sampleSize*2;
       }
       Log.d(TAG, "Reading bitmap image of "+options.outWidth+"x"+options.outHeight+" pixels with sampleSize "+sampleSize);
       return sampleSize;
    }
    
    /**
     * Maps the EXIF orientation tag to clockwise degrees. Every other value, including normal,
     * undefined and the mirrored orientations, gives 0, and a read failure is logged and also
     * gives 0.
     */
    protected static int getImageOrientation(String imagePath){
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            }

        } catch (IOException e) {
            Log.e(TAG, "couldn't read image file: "+e.getMessage());
        }
        return rotate;
    }
    
    public Uri getImageUri() {
        return this.imageUri;
    }
    
    public NotificarePendingResult getPendingResult() {
        return this.pendingResult;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);
            Log.d(TAG, "onActivityResult");

            // imageUri must point to the captured file before the camera returns.
            if(requestCode==Notificare.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE || requestCode==Notificare.CAPTURE_IMAGE_AND_KEYBOARD_ACTIVITY_REQUEST_CODE)
            {
                    // Non-null only in the camera-plus-keyboard variant; it is final so the upload
                    // callback can read the typed text.
                    final EditText message;
                    if(resultCode==Activity.RESULT_OK)
                    {
                            if(requestCode==Notificare.CAPTURE_IMAGE_AND_KEYBOARD_ACTIVITY_REQUEST_CODE)
                            {
                            	// Swapping the layout replaces the notification view with the
                            	// capture screen, which then supplies the image view and send
                            	// button.
                            	setContentView(R.layout.notificare_callback_camera_keyboard);
                                message = (EditText)findViewById(R.id.notificare_callback_message);
                                message.setFocusable(true);
                            }
                            else
                            {
                            	setContentView(R.layout.notificare_callback_camera);
                            	message = null;
                            }
                            
                            ImageView imageView = 
                              		(ImageView)findViewById(R.id.notificare_callback_image);
                            	
							// First pass: with inJustDecodeBounds set, only outWidth and outHeight
							// are filled and no pixels are allocated.
							BitmapFactory.Options o = new BitmapFactory.Options();
							o.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(imageUri.getPath(), o);
							
							// Calculate inSampleSize
							o.inSampleSize = calculateSampleSize(o);

							// Decode bitmap with inSampleSize set
							o.inJustDecodeBounds = false;
							// Second pass, at the computed sample size. It returns null if the
							// file is missing or undecodable; the capture layout then stays with
							// no send handler attached.
							Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath(), o);
							if (bitmap == null) {
								Toast.makeText(this, "Failed to save image", Toast.LENGTH_LONG).show();
								return;
							}

							//rotate image
							Matrix matrix = new Matrix();
							// EXIF is read from the file again and applied after sampling; for 90
							// or 270 degrees the width and height swap in rotatedBitmap.
							matrix.setRotate(getImageOrientation(imageUri.getPath()));
							Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
							
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							// The uploaded bytes are this quality-80 JPEG of the sampled, rotated
							// image, not the camera's original file.
							rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);

							imageView.setImageBitmap(rotatedBitmap);
							final byte[] imageBytes = stream.toByteArray();

							final Button button = (Button)findViewById(R.id.notificare_send_button);
                            button.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    final ProgressDialog dialog = new ProgressDialog(NotificationActivity.this);
                                    dialog.setTitle(R.string.notificare_action_progress);
                                    dialog.setCancelable(false);
                                    dialog.show();

                                    // The upload is keyed by the pending notification's id. On
                                    // error the dialog closes and the activity finishes without
                                    // sending any reply.
                                    Notificare.shared().uploadFile(pendingResult.getNotification().getNotificationId(), "image/jpeg", imageBytes, new NotificareCallback<String>() {
                                        @Override
                                        public void onError(NotificareError e) {
                                            Log.e(TAG, "Error on upload", e);
                                            dialog.dismiss();
                                            NotificationActivity.this.finish();
                                        }

                                        @Override
                                        public void onSuccess(String response) {
                                            Log.d(TAG, "Upload created");
                                            
                                            HashMap<String,Object> extra = new HashMap<String,Object>();
                                            // The text is added under "message" only in the
                                            // keyboard variant; the camera-only reply carries just
                                            // "media".
                                            if( message != null && message.getText() != null)
                                                extra.put("message", message.getText().toString());
                                                    
                                        	// The returned filename is appended directly to this
                                        	// base, with no separator added between them.
                                        	String imageUrl = "https://uploads.example/storage";
                           
                                        	try {
                                            	// If the response is not JSON or has no "filename",
                                            	// the error is logged and "media" is left out, but
                                            	// the reply is still sent.
                                            	JSONObject object = new JSONObject(response);
                                            	
                                            	//concat the filename to the url
                                            	imageUrl = imageUrl.concat(object.getString("filename"));
                                            	extra.put("media", imageUrl);
                                            }
                                            catch (JSONException e) { Log.e(TAG, "JSON exception: "+e.getMessage(),e); }
	
                                        	// The reply is identified by notification id and
                                        	// action label; the activity finishes whether logging
                                        	// it succeeds or fails.
                                        	Notificare.shared().createReply(pendingResult.getNotification().getNotificationId(), pendingResult.getAction().getLabel(), extra, new NotificareCallback<Boolean>() {
                                                @Override
                                                public void onError(NotificareError e) {
                                                    Log.e(TAG, "Error logging reply", e);
                                                    dialog.dismiss();
                                                    NotificationActivity.this.finish();
                                                }
                                                
                                                @Override
                                                public void onSuccess(Boolean result) {
                                                    Log.d(TAG, "Reply logged");
                                                    dialog.dismiss();
                                                    NotificationActivity.this.finish();
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                    }
                    else if(resultCode==Activity.RESULT_CANCELED)
                    {
                    		// Cancelling the camera leaves the activity open on its current
                    		// screen.
                    		Toast.makeText(this, "Action cancelled", Toast.LENGTH_LONG).show();
                    }
                    else
                    {	
                            Toast.makeText(this, "Failed to save image", Toast.LENGTH_LONG).show();
                    }
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Forces portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Clearing ViewConfiguration's private sHasPermanentMenuKey makes the framework treat the
        // device as having no hardware menu key, so the actions appear in the action-bar overflow.
        // Any failure is only logged.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field flag = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

            if(flag != null)
            {
                flag.setAccessible(true);
                flag.setBoolean(config, false);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "could not disable menu key");
        }

        // The layout must contain notificare_notification_container and
        // notificare_notification_message, which showNotification looks up.
        setContentView(Notificare.shared().getNotificationLayout());
        // On recreation the fragment manager restores a previously added fragment, so it is added
        // only on a fresh start to avoid a duplicate.
        showNotification(savedInstanceState == null);
    }

    /**
     * Shows the opened notification: the fragment its type names, or else (an alert) its message.
     */
    private void showNotification(boolean addFragment) {
        // The alert string is used only when no notification extra is present; a notification
        // replaces it with its own message.
        NotificareNotification notification = getIntent().getParcelableExtra(Notificare.INTENT_EXTRA_NOTIFICATION);
        String message = getIntent().getStringExtra(Notificare.INTENT_EXTRA_ALERT);
        if (notification != null) {
            message = notification.getMessage();
            try {
                // The type is treated as a class name with a no-argument constructor. If the class
                // is missing, or is not a NotificationFragment, the notification's message is
                // shown instead; for a fragment, the message view is cleared.
                Object content = Class.forName(notification.getType()).newInstance();
                if (content instanceof NotificationFragment) {
                    message = null;
                    if (addFragment) {
                        getSupportFragmentManager().beginTransaction().add(R.id.notificare_notification_container, (NotificationFragment) content).commit();
                    }
                }
            } catch (ReflectiveOperationException e) {
                Log.d(TAG, "no fragment for " + notification.getType());
            }
        }
        ((TextView) findViewById(R.id.notificare_notification_message)).setText(message);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu show; it lists the notification's actions.
        NotificareNotification notification = getIntent().getParcelableExtra(Notificare.INTENT_EXTRA_NOTIFICATION);
        // Item ids equal indexes into getActions(), which onOptionsItemSelected relies on. With no
        // notification the menu is empty but still allowed to show.
        for (int i = 0; notification != null && i < notification.getActions().size(); i++) {
            menu.add(0, i, i, notification.getActions().get(i).getLabel());
        }
        return true;
    }

    /**
     * Runs the chosen action: one whose type names a NotificationAction class through that class,
     * any other as a reply of typed text and/or a camera image.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Assumes the notification extra is present, and that the item id is the action index set
        // in onCreateOptionsMenu.
        NotificareNotification notification = getIntent().getParcelableExtra(Notificare.INTENT_EXTRA_NOTIFICATION);
        NotificareAction action = notification.getActions().get(item.getItemId());
        try {
            // A missing class, a missing (Activity, NotificareNotification, NotificareAction)
            // constructor, or a class that is not a NotificationAction all fall through to the
            // reply path below.
            NotificationAction handler = (NotificationAction) Class.forName(action.getType())
                    .getConstructor(Activity.class, NotificareNotification.class, NotificareAction.class)
                    .newInstance(this, notification, action);
            // Only a handler that reports success sets pendingResult; the base class reports an
            // error, so nothing is stored.
            handler.handleAction(new NotificareCallback<NotificarePendingResult>() {
                @Override
                public void onSuccess(NotificarePendingResult result) {
                    setPendingResult(result);
                }

                @Override
                public void onError(NotificareError e) {
                    Log.e(TAG, "error handling action", e);
                }
            });
            return true;
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.d(TAG, "reply action " + action.getType());
        }
        // Stored before the camera or keyboard starts, because their send handlers read it.
        setPendingResult(new NotificarePendingResult(notification, action));
        if (action.getCamera()) {
            // A fixed name in the external cache, so each capture overwrites the previous one.
            setImageUri(Uri.fromFile(new File(getExternalCacheDir(), "notificare-reply.jpg")));
            // The request code decides whether the result screen adds a text box next to the
            // photo.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, imageUri),
                    action.getKeyboard() ? Notificare.CAPTURE_IMAGE_AND_KEYBOARD_ACTIVITY_REQUEST_CODE : Notificare.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } else {
            openKeyboard();
        }
        return true;
    }
    
    

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the start logged in onResume, so each visible period counts as one session.
        Notificare.shared().getEventLogger().logEndSession();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Notificare.shared().getEventLogger().logStartSession();
    }

    /**
     * Replaces the notification view with a text-entry screen whose send button posts the typed
     * text as a reply, then finishes.
     */
    public void openKeyboard() {
        setContentView(R.layout.notificare_callback_keyboard);
        Button button = (Button)findViewById(R.id.notificare_send_button);

        // Asks for the soft keyboard to show when the window gets focus, so typing can start at
        // once.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ProgressDialog dialog = new ProgressDialog(NotificationActivity.this);
                dialog.setTitle(R.string.notificare_action_progress);
                dialog.setCancelable(false);
                dialog.show();

                Log.d(TAG, "sending result of keyboard");

                HashMap<String, Object> extra = new HashMap<String, Object>();
                EditText message = (EditText)NotificationActivity.this.findViewById(R.id.notificare_callback_message);

                // An empty field still sends "message" as an empty string.
                if (message.getText() != null) extra.put("message", message.getText().toString());

                // Relies on pendingResult set by onOptionsItemSelected before openKeyboard was
                // called.
                Notificare.shared().createReply(pendingResult.getNotification().getNotificationId(), pendingResult.getAction().getLabel(), extra, new NotificareCallback<Boolean>() {
                    @Override
                    public void onError(NotificareError e) {
                        Log.e(TAG, "Error logging reply", e);
                        dialog.dismiss();
                        NotificationActivity.this.finish();
                    }

                    @Override
                    public void onSuccess(Boolean success) {
                        Log.d(TAG, "Reply logged");
                        dialog.dismiss();
                        NotificationActivity.this.finish();
                    }
                });
            }
        });
    }
    
    
    
    public void setImageUri(Uri imageUri) {
            this.imageUri=imageUri;
    }    
    
    public void setPendingResult(NotificarePendingResult pendingResult){
    	this.pendingResult = pendingResult;
    }
    
    
}
