/*
 * Shows a scrolling list of Horde sound clips, each with a title and icon, and plays a clip when
 * its row is tapped. A long press opens a dialog that copies the clip to external storage, adds it
 * to the media store and makes it the default ringtone or notification sound. The three static
 * arrays filled in onCreate are parallel: list position i picks the sound, the icon and the title.
 * The MediaPlayer is created in onResume, replaced on each tap and released in onPause. The dialog
 * buttons read the row saved by the long press.
 */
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

/**
 * Registers itself as both the tap and long-press listener of the list, so the list position
 * passed to those callbacks indexes the arrays below directly.
 */
public class HordeSounds extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{

  ListView lv;
  /**
   * Holds the player for the current clip; onResume sets it, so it is non-null whenever rows can
   * be tapped.
   */
  MediaPlayer mp;

  /**
   * Id passed to showDialog, which calls onCreateDialog with it to build the set-sound dialog.
   */
  private final int DIALOG_CONFIRM = 1;
  /**
   * Row chosen by the last long press; the dialog buttons read it later, after the callback that
   * set it has returned.
   */
  int posSelected = 0;

  // Sound resources, icons and titles for the list
  private static int[] quotesSounds;
  /**
   * Every index in the title array must have an entry here and in quotesSounds at the same
   * position, since getView and onItemClick index them without bounds checks.
   */
  private static int[] iconImages;
  private static String[] quotesTitles;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The layout must contain quotes_list_view, which is looked up below.
    setContentView(R.layout.sounds_layout);

    // Array that accesses files inside res/raw, in same order as defined from strings.xml
    quotesSounds = new int[] {
      R.raw.hbo_1,
      R.raw.hbo_2,
      R.raw.hbo_complete,
      R.raw.hbo_cted5,
      R.raw.hbo_owledge1,
      R.raw.hbo_owledge2,
      R.raw.hbo_owledge3,
      R.raw.hbo_owledge4,
      R.raw.hbo_yed1,
      R.raw.hbo_yed2,
      R.raw.hbo_yed3,
      R.raw.hbo_yed4,
      R.raw.hbo_yed5,
      R.raw.hbo_yed6,
      R.raw.hbo_yed7,
      R.raw.hdk_cted1,
      R.raw.hdk_cted2,
      R.raw.hdk_owledge1,
      R.raw.hdk_owledge2,
      R.raw.hdk_owledge3,
      R.raw.hdk_y,
      R.raw.hdk_yed1,
      R.raw.hdk_yed2,
      R.raw.hdk_yed3,
      R.raw.hgs_owledge1,
      R.raw.hgs_owledge2,
      R.raw.hgs_owledge3,
      R.raw.hgs_owledge4,
      R.raw.hgs_y,
      R.raw.hgs_yed1,
      R.raw.hgs_yed2,
      R.raw.hgs_yed3,
      R.raw.hgz_owledge1,
      R.raw.hgz_y,
      R.raw.hgz_yed1,
      R.raw.hgz_yed2,
      R.raw.hog_owledge1,
      R.raw.hog_owledge2,
      R.raw.hog_owledge3,
      R.raw.hog_y,
      R.raw.hog_yed1,
      R.raw.hog_yed2,
      R.raw.hog_yed3,
      R.raw.hog_yed4,
      R.raw.hog_yed5,
      R.raw.hom_owledge1,
      R.raw.hom_owledge2,
      R.raw.hom_owledge3,
      R.raw.hom_yed1,
      R.raw.hom_yed2,
      R.raw.hom_yed3,
      R.raw.hsp_owledge1,
      R.raw.hsp_owledge2,
      R.raw.hsp_owledge3,
      R.raw.hsp_yed1,
      R.raw.hsp_yed2,
      R.raw.hsp_yed3,
      R.raw.hax_cted1,
      R.raw.hax_cted2,
      R.raw.hax_cted3,
      R.raw.hax_owledge1,
      R.raw.hax_owledge2,
      R.raw.hax_owledge3,
      R.raw.hax_yed1,
      R.raw.hax_yed2,
      R.raw.hax_yed3,
      R.raw.hsp_cspellsound,
      R.raw.hsp_dlust,
      R.raw.hsp_e,
      R.raw.hsp_handdecay,
      R.raw.hsp_hcoil,
      R.raw.hsp_lyarmor,
      R.raw.hsp_ofkilrogg,
      R.raw.hsp_wind
    };

    // Array of icons (in drawables) that will correspond with each quote title.
    iconImages = new int[] {
        R.drawable.icon_grunt,
        R.drawable.icon_grunt,
        R.drawable.icon_peon,
        R.drawable.icon_grunt,
        R.drawable.icon_grunt,
        R.drawable.icon_grunt,
        R.drawable.icon_grunt,
        R.drawable.icon_grunt,
        R.drawable.icon_grunt,
        R.drawable.icon_peon,
        R.drawable.icon_peon,
        R.drawable.icon_peon,
        R.drawable.icon_peon,
        R.drawable.icon_peon,
        R.drawable.icon_peon,
        R.drawable.icon_dk,
        R.drawable.icon_dk,
        R.drawable.icon_dk,
        R.drawable.icon_dk,
        R.drawable.icon_dk,
        R.drawable.icon_dk,
        R.drawable.icon_dk,
        R.drawable.icon_dk,
        R.drawable.icon_dk,
        R.drawable.icon_golinsap,
        R.drawable.icon_golinsap,
        R.drawable.icon_golinsap,
        R.drawable.icon_golinsap,
        R.drawable.icon_golinsap,
        R.drawable.icon_golinsap,
        R.drawable.icon_golinsap,
        R.drawable.icon_golinsap,
        R.drawable.icon_goblinzep,
        R.drawable.icon_goblinzep,
        R.drawable.icon_goblinzep,
        R.drawable.icon_goblinzep,
        R.drawable.icon_ogre,
        R.drawable.icon_ogre,
        R.drawable.icon_ogre,
        R.drawable.icon_ogre,
        R.drawable.icon_ogre,
        R.drawable.icon_ogre,
        R.drawable.icon_ogre,
        R.drawable.icon_ogre,
        R.drawable.icon_ogre,
        R.drawable.icon_ogremage,
        R.drawable.icon_ogremage,
        R.drawable.icon_ogremage,
        R.drawable.icon_ogremage,
        R.drawable.icon_ogremage,
        R.drawable.icon_ogremage,
        R.drawable.icon_orcship,
        R.drawable.icon_orcship,
        R.drawable.icon_orcship,
        R.drawable.icon_orcship,
        R.drawable.icon_orcship,
        R.drawable.icon_orcship,
        R.drawable.icon_trollaxe,
        R.drawable.icon_trollaxe,
        R.drawable.icon_trollaxe,
        R.drawable.icon_trollaxe,
        R.drawable.icon_trollaxe,
        R.drawable.icon_trollaxe,
        R.drawable.icon_trollaxe,
        R.drawable.icon_trollaxe,
        R.drawable.icon_trollaxe,
        R.drawable.icon_basicspell,
        R.drawable.icon_bloodlust,
        R.drawable.icon_haste,
        R.drawable.icon_deathndecay,
        R.drawable.icon_deathcoil,
        R.drawable.icon_unholyarmor,
        R.drawable.icon_eyeofkilrogg,
        R.drawable.icon_whirlwind
    };

    // Quote titles from strings.xml
    quotesTitles = getResources().getStringArray(R.array.horde_sound_titles);

    // Set up the ListView with an adapter over the titles and icons
    lv = (ListView)findViewById(R.id.quotes_list_view);
    lv.setVerticalScrollBarEnabled(false);
    lv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_dk));
    // The adapter reads the static arrays, so they must be filled before it is set.
    lv.setAdapter(new EfficientAdapter(this));

    // Add an on click to the lists items.
    lv.setOnItemClickListener(this);
    lv.setOnItemLongClickListener(this);
  }

  /**
   * Stops and releases the previous player before creating one for the tapped clip, so only one
   * clip plays at a time and no player is leaked.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int index, long id)
  {
    mp.stop();
    mp.release();
    mp = MediaPlayer.create(this, quotesSounds[index]);
    try {
        mp.prepare();
    }
    catch (IllegalStateException e) {
        e.printStackTrace();
    }
    catch (IOException e) {
        e.printStackTrace();
    }
    // Each clip plays once; a new tap restarts playback from scratch with a new player.
    mp.setLooping(false);
    mp.start();
  }

  /**
   * Releases the player so the activity holds no audio resources while in the background; onResume
   * always builds a new one before it is used again.
   */
  @Override
  public void onPause() {
      super.onPause();
      if (mp != null) {
          mp.stop();
          mp.release();
      }
  }

  @Override
  public void onResume () {
      super.onResume();
      mp = new MediaPlayer();
  }

  // type: FILE_KIND_RINGTONE or FILE_KIND_NOTIFICATION
  public void setAsRingTone(int pos, int type)
  {
    // Picks a free name in the folder for this kind, for example ringtones for FILE_KIND_RINGTONE;
    // a null path means every candidate name was taken.
    String newSoundPath = makeFilename(quotesTitles[pos], ".ogg", type);
    if (newSoundPath == null) {
      Toast.makeText(this, "No free file name left for this sound", Toast.LENGTH_LONG).show();
      return;
    }
    File newSoundFile = new File(newSoundPath);

    // Get the raw asset
    Uri mUri = Uri.parse("android.resource://com.calrivan.wc2.soundboard/" + quotesSounds[pos]);
    // The resolver both reads the raw resource here and inserts the media store row later.
    ContentResolver mCr = getContentResolver();
    AssetFileDescriptor soundFile = null;

    // Opens the packaged clip read-only through its android.resource Uri so it can be copied byte
    // for byte.
    try {
      soundFile = mCr.openAssetFileDescriptor(mUri, "r");
    } catch (FileNotFoundException e) {

    }

    // Save the sound to an available card; the descriptor and both streams are closed whether or
    // not the copy fails.
    try (AssetFileDescriptor source = soundFile;
         FileInputStream fis = soundFile.createInputStream();
         FileOutputStream fos = new FileOutputStream(newSoundFile)) {
      // Copies in 1024-byte chunks, writing only the bytes each read returned: a 2500-byte clip is
      // written as 1024, 1024 and 452 bytes, then read returns -1.
      int read;
      byte[] readData = new byte[1024];
      while ((read = fis.read(readData)) != -1) {
        fos.write(readData, 0, read);
      }
      // On an IOException the method shows a message and returns before anything reaches the
      // media store.
    } catch (IOException e) {
            // Unable to create file, likely because the SD card is not mounted.
      Toast.makeText(this, "SD Card Unavailable", Toast.LENGTH_LONG).show();
      return;
    }

    // Insert the sound into the media store
    ContentValues values = new ContentValues();

    // DATA points the media store at the copied file, so it must be the same absolute path the
    // copy wrote to.
    values.put(MediaStore.MediaColumns.DATA, newSoundFile.getAbsolutePath());
    values.put(MediaStore.MediaColumns.TITLE, quotesTitles[pos]);
    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
    // Taken after the try block has closed the output stream, so the size is that of the finished
    // file.
    values.put(MediaStore.MediaColumns.SIZE, newSoundFile.length());
    values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));

    // The type decides which one of the ringtone or notification flags is set; any other type
    // leaves both unset.
    if (type == FILE_KIND_RINGTONE) {
      values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
      values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
    } else if (type == FILE_KIND_NOTIFICATION) {
      values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
      values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
    }
    // Every sound saved here is also flagged as an alarm, whatever the type.
    values.put(MediaStore.Audio.Media.IS_ALARM, true);
    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

    //Insert it into the database
    Uri uri = MediaStore.Audio.Media.getContentUriForPath(newSoundFile.getAbsolutePath());
    // getContentUriForPath picks the media table for the path; a null result means nothing was
    // inserted, so no default is set.
    final Uri newUri = mCr.insert(uri, values);
    if (newUri == null) {
      Toast.makeText(this, "try failed", Toast.LENGTH_LONG).show();
      return;
    }
    try
    {
      // Only the matching default changes; the other system sound setting is left as it was.
      if (type == FILE_KIND_RINGTONE) {
        // Make this the default ringtone
        RingtoneManager.setActualDefaultRingtoneUri(getBaseContext(), RingtoneManager.TYPE_RINGTONE, newUri);
      }
      else if (type == FILE_KIND_NOTIFICATION) {
        // Make this the default notification sound
        RingtoneManager.setActualDefaultRingtoneUri(getBaseContext(), RingtoneManager.TYPE_NOTIFICATION, newUri);
      }
    }
    catch (Throwable t)
    {
      Toast.makeText(this, "try failed", Toast.LENGTH_LONG).show();
      return;
    }
    // The success message appears only when inserting and setting the default both returned
    // without an error.
    if (type == FILE_KIND_RINGTONE) {
      Toast.makeText(this, "Default Ringtone Set To: " + quotesTitles[pos], Toast.LENGTH_SHORT).show();
    } else if (type == FILE_KIND_NOTIFICATION) {
      Toast.makeText(this, "Default Notification Set To: " + quotesTitles[pos], Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Returns the first free path for the title in the folder for its kind. For example, the title
   * "Ready, Sir!" keeps only letters and digits, giving ReadySir.ogg, and if that file exists
   * ReadySir1.ogg is tried next.
   */
  private String makeFilename(CharSequence title, String extension, int mNewFileKind)
  {
    // Create a file to store this song.
    String parentdir = "/sdcard/media/audio/music";

    // Kind codes match setAsRingTone's type: ringtones, notifications or alarms; any other
    // value falls back to the music folder.
    if (mNewFileKind == FILE_KIND_RINGTONE) {
      parentdir = "/sdcard/media/audio/ringtones";
    } else if (mNewFileKind == FILE_KIND_NOTIFICATION) {
      parentdir = "/sdcard/media/audio/notifications";
    } else if (mNewFileKind == FILE_KIND_ALARM) {
      parentdir = "/sdcard/media/audio/alarms";
    }

    // Create the parent directory
    File parentDirFile = new File(parentdir);
    // The result of mkdirs is ignored; the isDirectory check below decides whether the folder can
    // be used.
    parentDirFile.mkdirs();

    // If we can't write to that special path, try just writing directly to the sdcard
    if (!parentDirFile.isDirectory()) {
      parentdir = "/sdcard";
    }

    // Turn the title into a filename
    String filename = "";
    // A title with no letters or digits leaves an empty name, so the candidates become ".ogg",
    // "1.ogg" and so on.
    for (int i = 0; i < title.length(); i++) {
      if (Character.isLetterOrDigit(title.charAt(i))) {
        filename += title.charAt(i);
      }
    }

    // Try to make the filename unique
    String path = null;
    // Tries "title.ogg", then "title1.ogg" up to "title99.ogg"; the first name that cannot be
    // opened for reading is taken. If all 100 exist, path stays null and the caller saves nothing.
    for (int i = 0; i < 100; i++) {
      String testPath;
      if (i > 0) {
        testPath = parentdir + "/" + filename + i + extension;
      } else {
        testPath = parentdir + "/" + filename + extension;
      }

      try {
        // A name counts as taken only if it can be opened for reading; any exception, not only a
        // missing file, marks it free.
        RandomAccessFile f = new RandomAccessFile(new File(testPath), "r");
        f.close();
      } catch (Exception e) {
        // File is not found
        path = testPath;
        break;
      }
    }
    return path;
  }

  /**
   * Static, so it keeps no reference to the activity and reads the static arrays that onCreate
   * fills.
   */
  private static class EfficientAdapter extends BaseAdapter
  {
    private LayoutInflater mInflater;

    public EfficientAdapter(Context context) {
      mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
      // The row count comes from the titles alone, so the other two arrays must be at least this
      // long.
      return quotesTitles.length;
    }

    public Object getItem(int position) {
      // Returns the position itself; callers use the position to index the arrays rather than
      // asking the adapter for an item.
      return position;
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;

      // A null convertView means there is no recycled row, so this inflates one and caches its
      // child views in a holder kept in the tag; recycled rows reuse the holder and skip
      // findViewById.
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.sounds_item_layout, null);

        holder = new ViewHolder();
        holder.quoteTitleDisplay = (TextView)convertView.findViewById(R.id.quote_title_display);
        holder.iconDisplay = (ImageView)convertView.findViewById(R.id.icon_display);

        convertView.setTag(holder);
      } else {
        holder = (ViewHolder)convertView.getTag();
      }

      // Both views are reset on every call because a recycled row still shows the item it last
      // displayed.
      holder.quoteTitleDisplay.setText(quotesTitles[position]);
      holder.iconDisplay.setImageResource(iconImages[position]);

      return convertView;
    }

    static class ViewHolder
    {
      public TextView quoteTitleDisplay;
      public ImageView iconDisplay;
    }
  }


@Override
public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id)
{
  // Saved before showDialog because the dialog's button listeners run later and need to know which
  // row was pressed.
  posSelected = pos;
  showDialog(DIALOG_CONFIRM);
  // Returning true consumes the long press, so the normal click doesn't also fire and play the
  // sound.
  return true;
}

/**
 * Called once per id; the built dialog is cached and shown again on later long presses until
 * removeDialog discards it.
 */
@Override
protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch(id) {
    case DIALOG_CONFIRM:
        dialog = new AlertDialog.Builder(this)
            .setTitle("Set Sound")
            .setMessage(R.string.ringtone_preference_description)
            .setNeutralButton("Ringtone", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                  // Uses the current posSelected, so a cached dialog still acts on the row most
                  // recently long-pressed.
                  setAsRingTone(posSelected, FILE_KIND_RINGTONE);
                }
            })
            .setPositiveButton("Notification", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                  setAsRingTone(posSelected, FILE_KIND_NOTIFICATION);
                }
        })
        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // Discards the cached dialog so the next long press builds it again.
            removeDialog(DIALOG_CONFIRM);
          }
        })
        .create();
        break;
    default:
        dialog = null;
    }
    return dialog;
  }

}
