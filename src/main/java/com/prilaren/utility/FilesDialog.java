/*
 * Builds a file-picker dialog: an AlertDialog whose custom view stacks a text field over a
 * ListView subclass that walks the file system from a start path. The constructor only stores
 * settings and keeps defaults for null or out-of-range arguments. show() builds the views, creates
 * the browser at the start path, and then links the text field to it so the field shows the
 * browsed path. getSelectedFilePath reads the browser's state. It relies on show() having run
 * first, because show() is what assigns browserView. In save-as mode the field is editable and its
 * typed text becomes the result.
 */
package com.prilaren.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * Dialog for browsing the file system and selecting a file or directory.
 */
public class FilesDialog {

	/**
	 * Endings are matched case-sensitively with String.endsWith, so "photo.PNG" matches none of
	 * these and falls through to the default icon in fill.
	 */
	private static final String[] fileEndingImage = { ".png", ".gif", ".jpeg",
			".jpg", ".bmp" };
	private static final String[] fileEndingAudio = { ".mp3", ".wav", ".pcm",
			".ogg", ".midi" };
	private static final String[] fileEndingPackage = { ".jar", ".zip", ".rar", ".gz" };
	private static final String[] fileEndingWebText = { ".txt", ".htm", ".html", ".php" };

	// Placeholder icons: a 16x16 PNG of one solid colour each, a colour per kind of entry.
	static final byte[] image_folder_raw_data = { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0, -112, -111, 104, 54, 0, 0, 0, 22, 73, 68, 65, 84, 120, -38, 99, -8, 112, -62, -122, 36, -60, 48, -86, 97, 84, -61, -16, -43, 0, 0, -125, -14, -12, 16, 116, -104, 93, -8, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
	static final byte[] image_up_level_raw_data = { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0, -112, -111, 104, 54, 0, 0, 0, 20, 73, 68, 65, 84, 120, -38, 99, -88, 32, 17, 48, -116, 106, 24, -43, 48, 124, 53, 0, 0, 99, 89, 104, 16, -10, 44, -121, -75, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
	static final byte[] image_audio_raw_data = { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0, -112, -111, 104, 54, 0, 0, 0, 22, 73, 68, 65, 84, 120, -38, 99, -80, 89, 21, 64, 18, 98, 24, -43, 48, -86, 97, -8, 106, 0, 0, -70, -42, 54, 16, -80, -48, -58, 121, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
	static final byte[] image_image_raw_data = { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0, -112, -111, 104, 54, 0, 0, 0, 22, 73, 68, 65, 84, 120, -38, 99, -80, -87, -72, 67, 18, 98, 24, -43, 48, -86, 97, -8, 106, 0, 0, 6, -20, -112, 16, -2, -113, -48, 73, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
	static final byte[] image_package_raw_data = { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0, -112, -111, 104, 54, 0, 0, 0, 22, 73, 68, 65, 84, 120, -38, 99, -104, -106, 98, 68, 18, 98, 24, -43, 48, -86, 97, -8, 106, 0, 0, -31, -11, 44, 16, 123, 81, -21, 31, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
	static final byte[] image_webtext_raw_data = { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0, -112, -111, 104, 54, 0, 0, 0, 22, 73, 68, 65, 84, 120, -38, 99, -80, -39, 119, -126, 36, -60, 48, -86, 97, 84, -61, -16, -43, 0, 0, -81, 96, -62, 16, 5, -111, -57, 0, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
	static final byte[] image_text_raw_data = { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0, -112, -111, 104, 54, 0, 0, 0, 20, 73, 68, 65, 84, 120, -38, 99, 120, 70, 34, 96, 24, -43, 48, -86, 97, -8, 106, 0, 0, -48, -16, -78, 31, 42, -58, 59, 31, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
	/**
	 * Decoded in show() as the background of the path text field.
	 */
	private static final byte[] title_background = { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0, -112, -111, 104, 54, 0, 0, 0, 20, 73, 68, 65, 84, 120, -38, 99, -8, 69, 34, 96, 24, -43, 48, -86, 97, -8, 106, 0, 0, -74, 84, -18, 31, 111, -80, 11, 62, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
	/**
	 * Decoded in show() as the browser list's row selector.
	 */
	private static final byte[] list_selector = { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0, -112, -111, 104, 54, 0, 0, 0, 22, 73, 68, 65, 84, 120, -38, 99, -8, -65, 64, -125, 36, -60, 48, -86, 97, 84, -61, -16, -43, 0, 0, -70, -25, -57, 16, -31, 77, 90, -56, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };

	/**
	 * Each setting below holds a default that the constructor replaces only when the argument
	 * passes its check.
	 */
	private Context mContext;
	private Drawable mTitleIcon = null;
	private String mTitle = null;
	private String mPosCaption = "OK";
	private String mNegCaption = "Cancel";
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;
	/**
	 * Pixel height given to the browser list's layout params. The constructor accepts only values
	 * above 30, so a request of 25 keeps 200.
	 */
	private int mReqHeight = 200;
	private int mMaxInfoLines = 2;
	private String mStartDir = "/";	

	/**
	 * When true, the path field is an editable EditText, and getSelectedFilePath returns whatever
	 * text it holds.
	 */
	private boolean mSaveAs = false;
	/**
	 * Stays null until show() runs, so getSelectedFilePath needs show() to have been called.
	 */
	private FileBrowserView browserView;
	
	/**
	 * Nullable arguments override the defaults only when non-null. The two listeners and saveAs
	 * are stored as given, so a null listener reaches the builder as null.
	 */
	public FilesDialog(Context context, DialogInterface.OnClickListener pListener, DialogInterface.OnClickListener nListener,
			Drawable mTitleIcon, String mTitle, String mPosCaption, String mNegCaption, int reqHeight, int maxInfoLines, String startDir, boolean saveAs) 
	{
		this.mContext = context;
		this.positiveListener = pListener;
		this.negativeListener = nListener;
		if (mTitleIcon != null)
			this.mTitleIcon = mTitleIcon;
		if (mTitle != null)
			this.mTitle = mTitle;
		if (mPosCaption != null)
			this.mPosCaption = mPosCaption;
		if (mNegCaption != null)
			this.mNegCaption = mNegCaption;
		if (reqHeight > 30)
			this.mReqHeight = reqHeight;
		if (maxInfoLines > 0)
			this.mMaxInfoLines = maxInfoLines;
		if (startDir != null)
			this.mStartDir = startDir;
		this.mSaveAs = saveAs;
	}
	
	public void show ()
	{
		LinearLayout dialogView = new LinearLayout(mContext);
		dialogView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		dialogView.setOrientation(LinearLayout.VERTICAL);
		
		TextView fileName;
		
		// EditText extends TextView, so either widget fits the same variable and the browser can
		// write the path into it.
		if (mSaveAs) {
			fileName = new EditText(mContext);
		} else {
			fileName = new TextView(mContext);
		}
		
		LinearLayout.LayoutParams fileNameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		fileNameParams.setMargins(6, 0, 6, 0);
		
		fileName.setLayoutParams(fileNameParams);
		// Each call decodes a fresh Drawable from the byte array, so no drawable instance is
		// shared between views.
		fileName.setBackgroundDrawable(getDrawablwFromArray(title_background));
		fileName.setTextColor(Color.BLACK);
		fileName.setMaxLines(mMaxInfoLines);
		fileName.setPadding(12, 3, 12, 3);
		// The cursor is shown only when the field is editable.
		fileName.setCursorVisible(mSaveAs);
		dialogView.addView(fileName);

		// create file browser
		browserView = new FileBrowserView(mContext, mStartDir);
		
		// Width fills the dialog, and height is fixed at mReqHeight pixels.
		LinearLayout.LayoutParams browserViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, mReqHeight);
		browserViewParams.setMargins(6, 6, 6, 6);
		browserView.setLayoutParams(browserViewParams);
		browserView.setSelector(getDrawablwFromArray(list_selector));
		browserView.setVerticalScrollBarEnabled(true);
		dialogView.addView(browserView);

		// Must follow the browser's construction. Its first browse ran while title was null, so no
		// text was written then; setTitleObject browses again so the field now shows the start
		// path.
		browserView.setTitleObject(fileName);
		
		// setCancelable(false) keeps the back key from dismissing the dialog, so it closes through
		// its buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setView(dialogView).setPositiveButton(mPosCaption, positiveListener)
		.setNegativeButton(mNegCaption, negativeListener).setCancelable(false);
		if (mTitleIcon != null)
			builder.setIcon(mTitleIcon);
		if (mTitle != null)
			builder.setTitle(mTitle);
		builder.show();
	}
	
	public String getSelectedFilePath (boolean allowDir)
	{
		return browserView.getSelectedFilePath(allowDir);
	}
	
	private Drawable getDrawablwFromArray(byte [] src)
	{
		return Drawable.createFromStream(new ByteArrayInputStream(src), "none");
	}
	
	enum DISPLAYMODE {
		ABSOLUTE, RELATIVE
	};

	/**
	 * A non-static inner class, so it reads the outer mSaveAs in getSelectedFilePath.
	 */
	class FileBrowserView extends ListView {
		private final DISPLAYMODE displayMode = DISPLAYMODE.RELATIVE;
		private TextView title = null;
		/**
		 * currentDirectory is the last directory listed. currSelectedFilePath is the last path
		 * passed to browseTo, which may be a file.
		 */
		private File currentDirectory;
		private File currSelectedFilePath;
		/**
		 * Shadows the outer field of the same name and is set from the constructor argument.
		 */
		private String mStartDir = null;

		private AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		};

		private Context mContext;

		/**
		 * Decoded once per browser view and reused for every entry in fill.
		 */
		private Drawable folder_drawable, upDir_drawable, image_drawable,
				audio_drawable, package_drawable, webtext_drawable, text_drawable;

		/**
		 * Reached from the two-argument constructor through the three-argument one, which supplies
		 * android.R.attr.listViewStyle as defStyle.
		 */
		public FileBrowserView(Context context, AttributeSet attrs,
				int defStyle, String startDir) {
			super(context, attrs, defStyle);

			mContext = context;
			mStartDir = startDir;

			// create drawable from raw data
			folder_drawable = getDrawablwFromArray(image_folder_raw_data);
			upDir_drawable = getDrawablwFromArray(image_up_level_raw_data);
			image_drawable = getDrawablwFromArray(image_image_raw_data);
			audio_drawable = getDrawablwFromArray(image_audio_raw_data);
			package_drawable = getDrawablwFromArray(image_package_raw_data);
			webtext_drawable = getDrawablwFromArray(image_webtext_raw_data);
			text_drawable = getDrawablwFromArray(image_text_raw_data);
				
			// Initialize browser to the start directory
			browseToRoot();
			// browseToRoot runs before this call, while title is still null.
			setSelection(0); // scroll to top
		}

		public FileBrowserView(Context context, String startDir) {
			this(context, null, startDir);
		}

		public FileBrowserView(Context context, AttributeSet attrs, String startDir) {
			this(context, attrs, android.R.attr.listViewStyle, startDir);
		}

		/**
		 * A path that is not a directory returns false and leaves both the current directory and
		 * the selection untouched. For example, "/sdcard/a.txt" returns false.
		 */
		public boolean setCurrDirectory(String dir) {
			File file = new File(dir);
			
			if (file.isDirectory()) {
				currentDirectory = file;
				browseTo(currentDirectory);
				return true;
			}
			else 
				return false;
		}
		
		public void setTitleObject(TextView v) {
			title = v;
			browseTo(currSelectedFilePath); // a start path naming a file leaves no current directory
		}
		
		public String getSelectedFilePath (boolean allowDir)
		{
			// In save-as mode this returns the typed text and ignores allowDir. Otherwise it
			// returns the last browsed path, or null when that path is a directory and allowDir is
			// false (for example "/sdcard" with allowDir false gives null).
			return (mSaveAs ? title.getText().toString() : ((allowDir || !currSelectedFilePath.isDirectory()) ? currSelectedFilePath.getAbsolutePath() : null));
		}
		
		/**
		 * A start path naming an existing file is accepted. browseTo then records it as the
		 * selection without listing anything. Any path that is neither a file nor a directory
		 * falls back to "/".
		 */
		private void browseToRoot() {
			File file = new File (mStartDir);
			if (file != null && (file.isDirectory() || file.isFile()))
				browseTo(file);
			else
				browseTo(new File("/"));
		}

		/**
		 * At the file-system root getParent() is null, so the call does nothing there.
		 */
		private void upOneLevel() {
			if (currentDirectory.getParent() != null)
				this.browseTo(currentDirectory.getParentFile());
		}

		private void browseTo(final File aDirectory) {
			// The selection is recorded before the directory check, so browsing to a file selects
			// it without changing currentDirectory.
			currSelectedFilePath = aDirectory;
			switch (displayMode) {
			case ABSOLUTE:
				break;
			// displayMode is fixed to RELATIVE, so this branch is the one that runs and writes the
			// path into the title field.
			case RELATIVE: // On relative mode the title shows the current path
				if (title != null)
				title.setText(aDirectory.getAbsolutePath());
				break;
			}
			// Only directories become current and have their entries passed to fill.
			if (aDirectory.isDirectory()) {
				currentDirectory = aDirectory;
				fill(aDirectory.listFiles());
			}
		}

		private void fill(File[] files) {
			// listFiles() gives null for directories that cannot be read
			if (files != null) {
				for (File file : files) {
					// Check for an ending to find out what icon should be used
					Drawable add_drawable;
					// The directory test comes first, so a directory named "backup.zip" still gets
					// the folder icon.
					if (file.isDirectory())
						add_drawable = folder_drawable;
					else {
						String fileName = file.getName();
						// The first matching group wins, checked as image, web text, package, then
						// audio. A name matching none of them gets the text icon.
						if (checkEndsWithInStringArray(fileName, fileEndingImage))
							add_drawable = image_drawable;
						else if (checkEndsWithInStringArray(fileName, fileEndingWebText))
							add_drawable = webtext_drawable;
						else if (checkEndsWithInStringArray(fileName, fileEndingPackage))
							add_drawable = package_drawable;
						else if (checkEndsWithInStringArray(fileName, fileEndingAudio))
							add_drawable = audio_drawable;
						else
							add_drawable = text_drawable;
					}

					switch (displayMode) {
					case RELATIVE:
						// The directory's path length plus one for the separator, except at the
						// root where getParent() is null. For example, "/sdcard" gives 7 + 1 = 8,
						// and "/" gives 1 + 0 = 1.
						int currentPathStringLength = currentDirectory.getAbsolutePath().length()
								+ ((currentDirectory.getParent() != null) ? 1 : 0);
						break;
					default:
						break;
					}
				}
			}
			// Set on every fill, including when listFiles returned null.
			setOnItemClickListener(listItemListener);
		}

		/**
		 * Returns true at the first ending that matches, and false for an empty endings array.
		 */
		private boolean checkEndsWithInStringArray(String checkItsEnd,
				String[] fileEndings) {
			for (String aEnd : fileEndings) {
				if (checkItsEnd.endsWith(aEnd))
					return true;
			}
			return false;
		}
		
		private Drawable getDrawablwFromArray(byte [] src)
		{
			return Drawable.createFromStream(new ByteArrayInputStream(src), "none");
		}
	}
}
