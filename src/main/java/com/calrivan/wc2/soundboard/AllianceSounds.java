package com.calrivan.wc2.soundboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import static com.calrivan.wc2.soundboard.Warcraft2BattleNetSoundboard.FILE_KIND_ALARM;
import static com.calrivan.wc2.soundboard.Warcraft2BattleNetSoundboard.FILE_KIND_NOTIFICATION;
import static com.calrivan.wc2.soundboard.Warcraft2BattleNetSoundboard.FILE_KIND_RINGTONE;

public class AllianceSounds extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	
    ListView lv;
	MediaPlayer mp;

	private static String[] quotesTitles;
    private static int[] quotesSounds;
    private static int[] iconImages;
    
    public static String theDirection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
       // Set up our activity
		setContentView(R.layout.sounds_layout);
		
		// Each entry pairs by index with iconImages and with the alliance_sound_titles string
		// array, so all three must keep the same length and order or a row plays or shows the
		// wrong item.
		quotesSounds = new int[] {
	             R.raw.add_owledge1,
	             R.raw.add_owledge2,
	             R.raw.add_owledge5,
	             R.raw.add_yed1,
	             R.raw.add_yed2,
	             R.raw.add_yed3,
	             R.raw.aea_owledge2,
	             R.raw.aea_owledge3,
	             R.raw.aea_owledge4,
	             R.raw.aea_yed1,
	             R.raw.aea_yed2,
	             R.raw.aea_yed3,
	             R.raw.agf_yed1,
	             R.raw.agf_yed2,
	             R.raw.agf_yed3,
	             R.raw.agf_yed4,
	             R.raw.agf_yed5,
	             R.raw.ahu_owledge2,
	             R.raw.ahu_owledge3,
	             R.raw.ahu_owledge4,
	             R.raw.ahu_yed5,
	             R.raw.ahu_yed6,
	             R.raw.ahu_yed7,
	             R.raw.akn_owledge1,
	             R.raw.akn_owledge2,
	             R.raw.akn_owledge3,
	             R.raw.akn_owledge4,
	             R.raw.akn_y,
	             R.raw.akn_yed1,
	             R.raw.akn_yed2,
	             R.raw.akn_yed3,
	             R.raw.amg_cted1,
	             R.raw.amg_cted2,
	             R.raw.amg_cted3,
	             R.raw.amg_owledge1,
	             R.raw.amg_owledge2,
	             R.raw.amg_owledge3,
	             R.raw.amg_y,
	             R.raw.amg_yed1,
	             R.raw.amg_yed2,
	             R.raw.amg_yed3,
	             R.raw.ape_cted2,
	             R.raw.ape_cted3,
	             R.raw.ape_cted4,
	             R.raw.ape_owledge1,
	             R.raw.ape_owledge2,
	             R.raw.ape_owledge3,
	             R.raw.ape_owledge4,
	             R.raw.ape_yed1,
	             R.raw.ape_yed4,
	             R.raw.ape_yed5,
	             R.raw.ape_yed6,
	             R.raw.ape_yed7,
	             R.raw.ash_arineannoyed4,
	             R.raw.ash_n1,
	             R.raw.ash_owledge1,
	             R.raw.ash_owledge2,
	             R.raw.ash_owledge3,
	             R.raw.ash_sinking,
	             R.raw.ash_yed1,
	             R.raw.ash_yed2,
	             R.raw.ash_yed3,
	             R.raw.hsp_cspellsound,
	             R.raw.hsp_dlust,
	             R.raw.hsp_e,
	             R.raw.hsp_handdecay,
	             R.raw.hsp_hcoil,
	             R.raw.hsp_lyarmor,
	             R.raw.hsp_ofkilrogg,
	             R.raw.hsp_wind
		};
		// One icon per sound, indexed like quotesSounds; several rows share an icon, so the arrays
		// can't be deduplicated without breaking the index pairing.
		iconImages = new int[] {
				R.drawable.icon_dwarfdemo,
				R.drawable.icon_dwarfdemo,
				R.drawable.icon_dwarfdemo,
				R.drawable.icon_dwarfdemo,
				R.drawable.icon_dwarfdemo,
				R.drawable.icon_dwarfdemo,
				R.drawable.icon_elves,
				R.drawable.icon_elves,
				R.drawable.icon_elves,
				R.drawable.icon_elves,
				R.drawable.icon_elves,
				R.drawable.icon_elves,
				R.drawable.icon_gnomefly,
				R.drawable.icon_gnomefly,
				R.drawable.icon_gnomefly,
				R.drawable.icon_gnomefly,
				R.drawable.icon_gnomefly,
				R.drawable.icon_footmen,
				R.drawable.icon_footmen,
				R.drawable.icon_footmen,
				R.drawable.icon_footmen,
				R.drawable.icon_footmen,
				R.drawable.icon_footmen,
				R.drawable.icon_knight,
				R.drawable.icon_knight,
				R.drawable.icon_knight,
				R.drawable.icon_knight,
				R.drawable.icon_knight,
				R.drawable.icon_knight,
				R.drawable.icon_knight,
				R.drawable.icon_knight,
				R.drawable.icon_mage,
				R.drawable.icon_mage,
				R.drawable.icon_mage,
				R.drawable.icon_mage,
				R.drawable.icon_mage,
				R.drawable.icon_mage,
				R.drawable.icon_mage,
				R.drawable.icon_mage,
				R.drawable.icon_mage,
				R.drawable.icon_mage,
				R.drawable.icon_peasant,
				R.drawable.icon_peasant,
				R.drawable.icon_peasant,
				R.drawable.icon_peasant,
				R.drawable.icon_peasant,
				R.drawable.icon_peasant,
				R.drawable.icon_peasant,
				R.drawable.icon_peasant,
				R.drawable.icon_peasant,
				R.drawable.icon_peasant,
				R.drawable.icon_peasant,
				R.drawable.icon_peasant,
				R.drawable.icon_humanship,
				R.drawable.icon_humanship,
				R.drawable.icon_humanship,
				R.drawable.icon_humanship,
				R.drawable.icon_humanship,
				R.drawable.icon_humansub,
				R.drawable.icon_humanship,
				R.drawable.icon_humanship,
				R.drawable.icon_humanship,
				R.drawable.icon_basicspell,
				R.drawable.icon_bloodlust,
				R.drawable.icon_haste,
				R.drawable.icon_deathndecay,
				R.drawable.icon_deathcoil,
				R.drawable.icon_unholyarmor,
				R.drawable.icon_eyeofkilrogg,
				R.drawable.icon_whirlwind		
		};

		// The adapter's row count comes from this array's length, so a title array longer than
		// quotesSounds or iconImages would index past their ends.
		quotesTitles = getResources().getStringArray(R.array.alliance_sound_titles);

        //get a reference to the list view
        lv = (ListView)findViewById(R.id.quotes_list_view);
        
        //turn off the vertical scrollbar
        lv.setVerticalScrollBarEnabled(false);        
        
		//add a background to the whole list, not just each row
    	lv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_archer));

		//attach the adapter
    	lv.setAdapter(new EfficientAdapter(this));

        //listen for clicks on the item
        lv.setOnItemClickListener(this);
        // Long clicks open the ringtone dialog and short clicks play the sound; both use the row
        // position as the index into the arrays.
        lv.setOnItemLongClickListener(this);
                
	} // end method onCreate

    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
    {
  
    	// The previous player is stopped and released before a new one is created so only one clip
    	// plays at a time and its native resources are freed.
    	mp.stop();
    	mp.release();
    	// MediaPlayer.create returns an already prepared player, so the prepare call below throws
    	// IllegalStateException, which is caught and printed.
    	mp = MediaPlayer.create(AllianceSounds.this, quotesSounds[position]);

      	try {
			mp.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	// Each clip plays once per tap.
    	mp.setLooping(false);
    	mp.start();
    	
    } // end method onItemClick

	@Override
	public void onPause() {
		super.onPause();
		// The player is released on pause, so onResume must replace it; otherwise onItemClick
		// would call stop on a released player.
		if(mp != null){
			mp.stop();
			mp.release();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh, unprepared player lets the first click after resuming stop and release it
		// without a state error.
		mp = new MediaPlayer();
	}

    /**
     * Holds the row chosen by a long click until the dialog button calls setAsRingTone with it.
     */
    int posSelected = 0;
    private static class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // Row count is taken from the titles only, so it depends on the title array and the
            // sound and icon arrays staying in step.
            return quotesTitles.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to reinflate it. We only inflate a new View when the view supplied by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.sounds_item_layout, null);

                // Creates a ViewHolder and store references to the two children views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.quoteTitleDisplay = (TextView) convertView.findViewById(R.id.quote_title_display);
                holder.iconDisplay = (ImageView) convertView.findViewById(R.id.icon_display);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView and the ImageView.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            holder.quoteTitleDisplay.setText(quotesTitles[position]);
            holder.iconDisplay.setImageResource(iconImages[position]);

            return convertView;
        }

        static class ViewHolder {
            public TextView quoteTitleDisplay;
            public ImageView iconDisplay;
        }
    }
   

	/**
	 * Copies the raw sound for a row to shared storage, registers it with the media store and sets
	 * it as the default ringtone or notification, by its FILE_KIND_* type; other types only copy and
	 * register.
	 */
	public void setAsRingTone(int posInList, int type) {
		String newSoundPath = makeFilename(quotesTitles[posInList], ".ogg", type);
		if (newSoundPath == null) {
			Toast.makeText(AllianceSounds.this, "No free file name left for this sound", Toast.LENGTH_LONG).show();
			return;
		}
		File newSoundFile = new File(newSoundPath);
	   // The resource is addressed by its numeric id under the app's package, so the package name
	   // here must match the installed package.
	   Uri mUri = Uri.parse("android.resource://com.calrivan.wc2.soundboard/"+quotesSounds[posInList]);

	   ContentResolver mCr = getContentResolver();
	   AssetFileDescriptor soundFile = null;

	   try {
	      soundFile = mCr.openAssetFileDescriptor(mUri, "r");

	   } catch (FileNotFoundException e) {
	      soundFile=null;

	   }

	   // The descriptor and both streams are closed when the copy ends, whether or not it failed.
	   // If opening the descriptor failed, soundFile is null here and createInputStream throws
	   // rather than reaching the IOException handler.
	   try (AssetFileDescriptor source = soundFile;
	        FileInputStream fis = soundFile.createInputStream();
	        FileOutputStream fos = new FileOutputStream(newSoundFile)) {

		    // Copies in 1 KB chunks until read returns -1; a 3000-byte clip takes three writes of
		    // 1024, 1024 and 952 bytes.
		    byte[] readData = new byte[1024];
		    int i = fis.read(readData);

		    while (i != -1)
		    {

		        fos.write(readData, 0, i);
		        i = fis.read(readData);
		    }

		   } catch (IOException io) {
			   // Any write failure is reported as an unavailable card and the method stops before
			   // the media store is touched.
			   Toast.makeText(AllianceSounds.this, "SD Card Unavailable", Toast.LENGTH_LONG).show();
		    return;

		   }

		    // Describe the saved sound file for the media store
	        ContentValues values = new ContentValues();
	        values.put(MediaStore.MediaColumns.DATA, newSoundFile.getAbsolutePath());
	        values.put(MediaStore.MediaColumns.TITLE,  quotesTitles[posInList]);
	        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
	        // The size is read after the copy finishes, so it reflects the bytes actually written.
	        values.put(MediaStore.MediaColumns.SIZE, newSoundFile.length());
	        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));

	        if(type == FILE_KIND_RINGTONE){
	        	values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
	        	values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
	        }else if(type == FILE_KIND_NOTIFICATION){
	        	values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
	        	values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
	        }

	        // Every saved sound is flagged as an alarm whatever the type, and never as music.
	        values.put(MediaStore.Audio.Media.IS_ALARM, true);
	        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

	        // Insert it into the database
	        Uri uri = MediaStore.Audio.Media.getContentUriForPath(newSoundFile.getAbsolutePath());

	        // The new row's content URI is what the ringtone manager receives as the default.
	        Uri newUri = mCr.insert(uri, values);
	        if (newUri == null) {
	        	Toast.makeText(AllianceSounds.this, "try failed", Toast.LENGTH_LONG).show();
	        	return;
	        }

	    try {

	        if(type == FILE_KIND_RINGTONE){
	        	// Setting a system default can throw, for example without permission; any failure
	        	// shows a toast and skips the success toast below.
	        	RingtoneManager.setActualDefaultRingtoneUri(AllianceSounds.this.getBaseContext(), RingtoneManager.TYPE_RINGTONE, newUri);
	        } else if(type == FILE_KIND_NOTIFICATION){
	        	RingtoneManager.setActualDefaultRingtoneUri(AllianceSounds.this.getBaseContext(), RingtoneManager.TYPE_NOTIFICATION, newUri);
	        }

	    } catch (Throwable t) {
			Toast.makeText(AllianceSounds.this, "try failed", Toast.LENGTH_LONG).show();
			return;
	    }

		if (type == FILE_KIND_RINGTONE){
			Toast.makeText(AllianceSounds.this, "Default Ringtone Set To: " + quotesTitles[posInList], Toast.LENGTH_SHORT).show();
		} else if (type == FILE_KIND_NOTIFICATION){
			Toast.makeText(AllianceSounds.this, "Default Notification Set To: " + quotesTitles[posInList], Toast.LENGTH_SHORT).show();
		}
	}

	   /**
	    * Chooses a media folder by kind (alarms, notifications, ringtones, else music),
	    * falling back to the card root if the folder can't be created.
	    */
	   private String makeFilename(CharSequence title, String extension, int mNewFileKind) {

	        String parentdir;
	        switch (mNewFileKind) {
	            case FILE_KIND_ALARM:
	                parentdir = "/sdcard/media/audio/alarms";
	                break;
	            case FILE_KIND_NOTIFICATION:
	                parentdir = "/sdcard/media/audio/notifications";
	                break;
	            case FILE_KIND_RINGTONE:
	                parentdir = "/sdcard/media/audio/ringtones";
	                break;
	            default:
	                parentdir = "/sdcard/media/audio/music";
	                break;
	        }

	        // Create the parent directory
	        File parentDirFile = new File(parentdir);
	        parentDirFile.mkdirs();

	        // If we can't write to that special path, try just writing
	        // directly to the sdcard
	        if (!parentDirFile.isDirectory()) {
	            parentdir = "/sdcard";
	        }

	        // Turn the title into a filename
	        String filename = "";
	        // Keeps only letters and digits, so a title like "Yes, sir!" becomes "Yessir".
	        for (int i = 0; i < title.length(); i++) {
	            if (Character.isLetterOrDigit(title.charAt(i))) {
	                filename += title.charAt(i);
	            }
	        }

	        // Try to make the filename unique
	        String path = null;
	        // Tries name.ogg, then name1.ogg through name99.ogg; if all 100 exist, null is
	        // returned and the caller saves nothing.
	        for (int i = 0; i < 100; i++) {
	            String testPath;
	            if (i > 0)
	                testPath = parentdir + "/" + filename + i + extension;
	            else
	                testPath = parentdir + "/" + filename + extension;

	            try {
	                // Opening for read succeeds only when the file exists, so an exception marks
	                // the name as free.
	                new RandomAccessFile(new File(testPath), "r").close();
	            } catch (Exception e) {
	                // Good, the file didn't exist
	                path = testPath;
	                break;
	            }
	        }

	        return path;
	   }

	
	/**
	 * Dialog for long list click actions
	 */
	private final int DIALOG_CONFIRM = 1;

	public boolean onItemLongClick(AdapterView<?> lv, View view, final int pos, long id) {
		posSelected = pos;
		showDialog(DIALOG_CONFIRM);

		// Returning true consumes the long click, so the row's normal click doesn't also play it.
		return true;
	}

	/**
	 * The dialog is built once and cached by the activity; it reads posSelected when a button is
	 * pressed, so reuse still applies the latest selection.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case DIALOG_CONFIRM:
			dialog =  new AlertDialog.Builder(this)

			.setTitle("Set Sound")
			.setMessage(R.string.ringtone_preference_description)
			.setNeutralButton("Ringtone", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					setAsRingTone(posSelected, FILE_KIND_RINGTONE);
				}
			})
			.setPositiveButton("Notification", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					setAsRingTone(posSelected, FILE_KIND_NOTIFICATION);
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Removing the dialog on cancel makes the next long click build it again.
					removeDialog(DIALOG_CONFIRM);
				}
			})
			.create();
			break;
		default:
			break;
		}
		return dialog;
	}
}
