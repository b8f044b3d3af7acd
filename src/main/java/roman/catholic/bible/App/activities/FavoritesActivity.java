/*
 * Shows the user's favorite verses in a list fed by a CursorLoader with id 112 over the content
 * provider's favorites URI. Each row can be opened, shared, copied, noted, favorited or
 * color-marked. onCreate builds the header, a loading overlay and an adapter whose getView
 * restyles each row from its mark column and fills optional comment and note lines; onLoadFinished
 * swaps in the cursor and hides the overlay. Row actions arrive through the context menu
 * (onCreateContextMenu, then onContextItemSelected) or through a color bottom sheet:
 * showColorSheet saves the chosen verse into shared preferences, and wdissolvProsp reads it back
 * when a sheet button is pressed. Most actions that change data end by restarting loader 112 so
 * the rows are read again.
 */
package roman.catholic.bible.App.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.adapter.ResultCursorAdapter;
import app.adapter.ResultCursorAdapter.ResultHolder;

import com.facebook.share.model.ShareLinkContent;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import dialog.NoteDialog;

import roman.catholic.bible.App.BaseActivity;
import roman.catholic.bible.App.BibleApplication;
import roman.catholic.bible.App.HomeActivity;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.qywmacha.NotesActivity;
import roman.catholic.bible.App.verse.VerseShareActivity;
import roman.catholic.bible.App.winekzgce.BibleContentProvider;
import roman.catholic.bible.App.winekzgce.SettingsActivity;

/**
 * Acts as its own loader callback, so onCreateLoader, onLoadFinished and onLoaderReset all serve
 * the loader with id 112 that onCreate starts and later handlers restart.
 */
public class FavoritesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>{

	private ListView listView;
	private ResultCursorAdapter adapter;
	/**
	 * Shared cursor reference: getView stores the adapter's cursor here on each bind,
	 * onContextItemSelected reuses and repositions it, and onDestroy closes it.
	 */
	private Cursor cursor;
	/**
	 * List position to select once the list is laid out, read from the "Ver" extra; 0 means no
	 * preselection.
	 */
	private int initialVerse;
	/**
	 * Holder of the row bound most recently by getView; onDestroy drops it.
	 */
	private ResultHolder holder;
	private ViewGroup rootView;
	private TextView titleView;
	/**
	 * Plain row color. Rows whose background equals it count as unmarked in onCreateContextMenu,
	 * and it is the fade target when a mark is cleared.
	 */
	private int backgroundColor;
	private boolean notesChanged;
	/**
	 * Font step from preferences, turned into a scale such as 1.2 in onResume.
	 */
	private int fontSize;
	/**
	 * Color sheet currently shown, if any; onPause, onDestroy and wdissolvProsp dismiss it and set
	 * it back to null.
	 */
	private BottomSheetDialog bottomSheet;
	/**
	 * Overlay holding a spinner over the content until the first load finishes.
	 */
	private RelativeLayout emptyContainer;
	/**
	 * Set to this activity in onCreate; used as the LoaderManager owner and to check isFinishing
	 * before the sheet is shown.
	 */
	private AppCompatActivity host;

	/**
	 * Cursor columns bound by the adapter, matched by index with the view ids in to: texto goes to
	 * the first id, numero to the second, capitulo to the third. Both arrays must keep the same
	 * length and order.
	 */
	String[] from = new String[] { 
			"texto", 
			"numero",
			"capitulo" 
	};

	int[] to = new int[] { 
			R.id.qchildApostle, 
			R.id.ver_num,
			R.id.ver_chap 
	};


	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// swapCursor(null) hands back the cursor the adapter held; it is closed here because the
		// adapter no longer refers to it.
		if (adapter != null) {
			Cursor cursor = adapter.swapCursor(null);
			if (cursor != null) {	
				cursor.close();
			}
		}

	}

	/**
	 * Opens the color bottom sheet for one verse. The sheet's buttons are handled by
	 * wdissolvProsp, which receives only the pressed view. For that reason the verse id, list
	 * position, prior background color, number, text, book name, chapter and book id are first
	 * stored in shared preferences under the keys wdissolvProsp reads back. The body runs on the
	 * UI thread because it inflates views and shows a dialog.
	 */
	public void showColorSheet(final String verId,final int verPositionColor,final int verPriorColor,final String verNum,final String verText,
			final String verLibroName,final int verLibroChapId,final int verLibroId){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SharedPreferences.Editor dataEdit = prefs.edit();
				dataEdit.putString("ver_id_color", verId);
				dataEdit.putInt("ver_position_color", verPositionColor);
				dataEdit.putInt("ver_prior_color", verPriorColor);
				dataEdit.putInt("ver_capitulo", verLibroChapId);
				dataEdit.putInt("ver_id_libro", verLibroId);
				dataEdit.putString("ver_number", verNum);
				dataEdit.putString("ver_text", verText);
				dataEdit.putString("ver_nombre_libro", verLibroName);
				// apply updates the in-memory preferences at once, so a button press on the sheet
				// sees these values even before they reach disk.
				dataEdit.apply();
				int layout = R.layout.alexa_labou;
				// API 21 and later get a different sheet layout; either layout must carry the
				// button ids that wdissolvProsp switches on.
				if (Build.VERSION.SDK_INT >= 21){
					layout = R.layout.dreams_sacri;}
				View view = getLayoutInflater().inflate(layout, null);
				bottomSheet = new BottomSheetDialog(FavoritesActivity.this);
				bottomSheet.setContentView(view);
				// The sheet is shown only while the activity is not finishing, because showing a
				// dialog over a finishing window can fail.
				if (host != null && !host.isFinishing()) {
					bottomSheet.show();	
				}

			}
		});
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The loading overlay is hidden whatever the result, so an empty or closed cursor still
		// clears the spinner.
		emptyContainer.setVisibility(View.INVISIBLE);
		// A null or closed cursor is ignored, and the adapter keeps its previous data.
		if (cursor!= null && !cursor.isClosed()) {
			adapter.swapCursor(cursor);
			// An empty favorites result shows a long message in place of rows.
			if(cursor.getCount()==0){settings.showMessage(appContext, rootView, 
					String.valueOf(getResources().getText(R.string.qbrougBlemis)), "LONG",0);
			}
		}

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();	
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The list has a header view at position 0, so the row at list position 3 is cursor row 2.
		// The cursor is moved there because the mark and share-as-image cases read its libro and
		// mark columns.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int listPosition = info.position;
		cursor = adapter.getCursor();
		cursor.moveToPosition(listPosition-1);
		if (cursor.getCount() == 0) {return super.onContextItemSelected(item); }
		if (cursor == null) {return super.onContextItemSelected(item);}
		// Verse fields are read back from the holder's text views as getView left them, not from
		// the cursor.
		final LinearLayout v = (LinearLayout) info.targetView;
		final ResultHolder holder=(ResultHolder) v.getTag();
		final TextView verseNumberView = holder.verseNumber;
		final TextView verseTextView = holder.textPrimary;
		final TextView verseCommentView = holder.textSecondary;
		final TextView verseNoteView = holder.textTertiary;
		final TextView numeroCapitulo =holder.chapterNumber;
		final TextView bookNameView=holder.bookName;

		// info.id is the row id the adapter reports for the item; it serves as the verse id for
		// the favorite, note and mark calls.
		final String verId = String.valueOf(info.id);
		final String numero = String.valueOf(verseNumberView.getText());
		// getView shows the chapter as "12:", so the colon is stripped here to get "12" for
		// parsing and share text.
		final String capitulo = String.valueOf(numeroCapitulo.getText()).replace(":","");
		final String texto = String.valueOf(verseTextView.getText());
		final String libro = String.valueOf(bookNameView.getText());
		final String verComentario = String.valueOf(verseCommentView.getText());
		final String verNotaText = String.valueOf(verseNoteView.getText());
		// Three share texts are built up front with different target tags: one for the Facebook
		// case, one for the plain share and copy cases, and one for WhatsApp.
		final String fbLink = settings.buildShareText(appContext,"FB",libro, capitulo,numero, texto);
		final String classicLink = settings.buildShareText(appContext,"Other",libro, capitulo,numero, texto);
		final String waLink = settings.buildShareText(appContext,"WA",libro, capitulo,numero, texto);


		switch (item.getItemId()) {

		/** Agregar o remover de favoritooo */				
		case R.id.fav:
			// The result of toggleFavorite picks the message. Either way the loader restarts, so
			// the list is read again and reflects the change.
			if (dbHelper.toggleFavorite(verId)) {	
				settings.showMessage(appContext, rootView, 
						String.valueOf(getResources().getText(R.string.vzealousBroke)), "SHORT",1);
			} else {
				settings.showMessage(appContext, rootView, 
						String.valueOf(getResources().getText(R.string.eachitoAnsweri)), "SHORT",1);
			}
			/** Forzando actualización!*/
			LoaderManager.getInstance(host).restartLoader(112, null, this);
			return true;
			/** compartir verso */	
		case R.id.share:	
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.gfooliWrfmh));
			shareIntent.putExtra(Intent.EXTRA_TEXT, classicLink);
			shareIntent.setType("text/plain");
			startActivity(Intent.createChooser(shareIntent, 
					getResources().getString(R.string.gprovenTaphnes)));
			return true;
			/** Compartir via whatsapp */
		case R.id.whats:	  
			// Runs only when WhatsApp is installed. The intent targets its package directly; if no
			// activity accepts it, the exception is caught and nothing else happens.
			if (settings.isWhatsAppInstalled(appContext)){
				try {
					if (analytics!=null){
						analytics.logEvent(appContext, "Chapter", "Menu", "Whatsapp");}
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setPackage("com.whatsapp");
					sendIntent.putExtra(Intent.EXTRA_TEXT, waLink);
					sendIntent.setType("text/plain");
					startActivity(sendIntent);
				} catch (android.content.ActivityNotFoundException anfe) {
				}}
			return true;
		case R.id.face: 	
			if (analytics!=null){
				analytics.logEvent(appContext, "Chapter", "Menu", "Facebook");}
			// The quote carries the verse share text. The link is the app's store page, with the
			// package name used both as the id and as the referrer term.
			ShareLinkContent content = new ShareLinkContent.Builder()
			.setQuote(fbLink).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()+"&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+getPackageName()))
			.build();
			com.facebook.share.widget.ShareDialog dialog=new com.facebook.share.widget.ShareDialog(this);
			dialog.show(content);
			return true;
			/** Agregar nota */	
		case R.id.note:	
			// Opens the note editor for this verse id. A saved or deleted note comes back through
			// onNewIntent, which reloads the rows.
			NoteDialog.INSTANCE.show(appContext, Integer.parseInt(verId),1);
			// Only sets a flag; onDestroy closes the editor if it is still open.
			notesChanged=true;
			return true;

			/** Copiar verso */	
		case R.id.copy:
			// Copies classicLink, the full share text with its reference, rather than the bare
			// verse.
			android.content.ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = null;
			if(clipboard!=null){
				clip = ClipData.newPlainText(getResources().getText(R.string.app_name), classicLink);
				clipboard.setPrimaryClip(clip);
				settings.showMessage(appContext, rootView, 
						String.valueOf(getResources().getText(R.string.nbanaiaPlease)), "SHORT",0);
			}
			return true;
			/** copiar comentario */
		case R.id.copycom:
			// Nothing is copied when the row shows no comment, though the item still reports the
			// selection as handled.
			if (!verComentario.equals("")) {
				android.content.ClipboardManager clipboardcom = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData clipcom = null;
				if(clipboardcom!=null){
					clipcom = ClipData.newPlainText(getResources().getText(R.string.app_name), verComentario);
					clipboardcom.setPrimaryClip(clipcom);
					settings.showMessage(appContext, rootView, 
							String.valueOf(getResources().getText(R.string.nbanaiaPlease)), "SHORT",0);
				}
			}
			return true;
			/** copiar nota */
		case 7777:
			android.content.ClipboardManager copyNoteText = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData copyNotedata = null;
			if(copyNoteText!=null){
				copyNotedata = ClipData.newPlainText(getResources().getText(R.string.app_name), verNotaText);
				copyNoteText.setPrimaryClip(copyNotedata);
				settings.showMessage(appContext, rootView, 
						String.valueOf(getResources().getText(R.string.nbanaiaPlease)), "SHORT",0);
			}
			return true;
			/** Cambiar color de Fondo */
		case R.id.mark:
			// getView sets row backgrounds with setBackgroundColor, which yields a ColorDrawable,
			// so this reads either the current mark color or the plain color.
			int verPriorColor = ((ColorDrawable) v.getBackground()).getColor();
			// The book id comes from the cursor row selected above rather than from the views,
			// because the row shows only the book name.
			String verLibroId = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
			int bookId = Integer.parseInt(verLibroId);
			String currentMark =cursor.getString(cursor.getColumnIndexOrThrow("mark"));
			// A mark of "0" means the verse has no color, so the color sheet opens; any other mark
			// is cleared back to 0 and the row fades to the plain background color.
			if (currentMark.equals("0")) {
				// The list position, header included, is passed on so wdissolvProsp can find the
				// same row view with getViewByPosition.
				showColorSheet(verId, listPosition, verPriorColor, numero, texto, libro, 
						Integer.parseInt(capitulo), bookId);
			}else{
				dbHelper.toggleMark(verId,0);	
				settings.animateBackground(appContext, v, verPriorColor, 
						backgroundColor, 300, 0);
				settings.showMessage(appContext, rootView, 
						String.valueOf(getResources().getText(R.string.dpunisFurni)), "SHORT",3);
			}
			/** Forzando actualización!*/
			LoaderManager.getInstance(host).restartLoader(112, null, this);
			return true;

		case R.id.share_as_img:		
			if (analytics!=null){
				analytics.logEvent(appContext, "Chapter", "Menu", "Share with img");}
			// This local shadows the field but names the same adapter cursor, still positioned at
			// listPosition-1 from the start of this method; the book id feeds the chapter-count
			// and b_id extras.
			Cursor cursor = adapter.getCursor();
			String libroId = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
			int libroIdForSharing = Integer.parseInt(libroId);
			Intent intent = new Intent(appContext, VerseShareActivity.class);
			intent.putExtra("ChapQuant", dbHelper.getChapterCount(libroIdForSharing));
			intent.putExtra("v_text", texto);
			intent.putExtra("b_name",libro);
			intent.putExtra("v_number",Integer.parseInt(numero));
			// Chapter and verse numbers are parsed from view text, so after the colon is removed
			// both must be plain integers.
			intent.putExtra("c_number",Integer.parseInt(capitulo));
			intent.putExtra("b_id", libroIdForSharing);

			intent.putExtra("imgBg", settings.getRandomBackground(appContext));
			intent.putExtra("ref", "Verses");
			intent.putExtra("from", "verse");
			// A time-based action makes each launch intent differ from the previous one.
			intent.setAction(Long.toString(System.currentTimeMillis()));
			startActivity(intent);

			return true;



		}

		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.impossi_thresho);
		BibleApplication.backPressCount=0;
		this.host=this;
		settings.applyWindowStyle(appContext, getWindow());
		// Replaces the default title with a custom view; its text view becomes titleView, which is
		// filled with the screen title just below.
		final ActionBar actionbar =getSupportActionBar();
		if (actionbar != null) {
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setDisplayShowHomeEnabled(true);
			actionbar.setDisplayShowTitleEnabled(false);
			View customNav;
			LayoutInflater inflater = LayoutInflater.from(this);
			customNav = inflater.inflate(R.layout.warrio_treasur, null);
			titleView = customNav.findViewById(R.id.wgeneratAkyvm); 
			actionbar.setCustomView(customNav);
			actionbar.setDisplayShowCustomEnabled(true);

		}
		if (analytics!=null){
			analytics.logScreen(this, "Favorites");}
		titleView.setText(getResources().getString(R.string.vproloToward));
		// fontSize is kept for onResume, and userCountry is stored globally for getView's
		// localizeText calls.
		fontSize = prefs.getInt("fontSize", 0);	
		// Must be read before the adapter draws any row, since getView passes it to
		// localizeText.
		BibleApplication.userCountry = prefs.getString("mqueenPhase", "DEFAULT");		
		// Starts loader 112 and forces a first load. The same id is restarted after each change,
		// so every result arrives in onLoadFinished.
		LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
		backgroundColor=getResources().getColor(R.color.kjeremShore);
		rootView = findViewById(android.R.id.content);	
		Bundle extras = getIntent().getExtras();
		// With no extras, initialVerse stays 0 and no row is preselected.
		if (extras != null) {
			initialVerse = extras.getInt("Ver");
		}
		listView = findViewById(R.id.vbarachReigned);

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// Creating a lovely round loader to put on top when update. 
		emptyContainer = new RelativeLayout(this);
		// The overlay uses the plain background color and holds a 100x100 pixel spinner centered
		// in it. It is added over the whole content view and stays until onLoadFinished makes it
		// invisible.
		emptyContainer.setBackgroundColor(getResources().getColor(R.color.kjeremShore));
		ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		progress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progress.setIndeterminate(true);
		listView.setEmptyView(progress);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		emptyContainer.addView(progress, params);
		rootView.addView(emptyContainer);
		
		// Making sure to have a lovely header on top	
		TextView header = new TextView(this);
		header.setText(getResources().getString(R.string.vproloToward));		
		header.setTextSize(34);
		header.setTextColor(getResources().getColor(R.color.tamadaStrait));
		// The 15 dp paddings are converted to pixels; the left padding is 15 dp and the right is
		// 0.
		header.setPadding(settings.dpToPx(appContext, 15), settings.dpToPx(appContext, 15), 0, settings.dpToPx(appContext, 15));
		header.setGravity(Gravity.START);
		// A freshly built TextView normally has no layout params yet, so the else branch creates
		// AbsListView params, the type a ListView header needs.
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) header.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		header.setLayoutParams(layoutParams);		
		// Added as a non-selectable header, which shifts every data row down by one list position;
		// onContextItemSelected depends on this offset.
		listView.addHeaderView(header, null, false);
		// Let's connect our list with the adapter.
		adapter = new ResultCursorAdapter(this,R.layout.cantic_serva,null,from, to,0,0){ 
			@Override
			public View getView (int position, View convertView, ViewGroup parent) {

				// Lets the base adapter bind the row first, then restyles it. It reads mark and
				// libro from the cursor, which must be on this row, looks up the book number and
				// name, shows the verse text localized for userCountry as HTML, and appends a
				// colon to the chapter number.
				cursor = getCursor();
				View v = super.getView(position, convertView, parent);
				holder =  (ResultHolder) v.getTag();
				final TextView verseTextView = holder.textPrimary;
				final TextView verseNumberView = holder.verseNumber;
				final TextView numeroCapitulo = holder.chapterNumber;
				final TextView bookNameView = holder.bookName;
				final TextView verseCommentView = holder.textSecondary;
				final TextView verseNoteView = holder.textTertiary;
				final ImageView optionsButton = holder.iconFirst;
				final ImageView shareButton = holder.iconSecond;
				final String capitulo = numeroCapitulo.getText().toString();
				final String numero = verseNumberView.getText().toString();
				final String verseText=settings.localizeText(verseTextView.getText().toString(), BibleApplication.userCountry);
				// mark stays a string for the "0" check and is parsed to an int for the color-name
				// lookup.
				final String currentMark=cursor.getString(cursor.getColumnIndexOrThrow("mark"));
				final int chapterId = Integer.parseInt(capitulo);
				final int verNum = Integer.parseInt(numero);
				final int bookId= Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
				final int currentMarkInt=Integer.parseInt(currentMark);
				// Comments and notes are looked up by the book number from dbHelper, not by the
				// libro id.
				final int bookNumber = dbHelper.getBookNumber(bookId);
				final String bookName =  dbHelper.getBookNameById(bookId);
				verseTextView.setText(Html.fromHtml(verseText));
				bookNameView.setText(bookName);
				numeroCapitulo.setText(String.format("%s:", capitulo));

				// A nonzero mark paints the row in the color named for that mark, and with modType
				// 2 the icons and labels get other colors too. Unmarked rows get the plain
				// background and their default icon and label colors, which also resets views
				// reused from marked rows.
				if (!currentMark.equals("0")) {
					v.setBackgroundColor(settings.getColorByName(appContext,settings.getColorName(currentMarkInt)));
					if (prefs.getInt("modType", 1)==2){
						shareButton.setColorFilter(appContext.getResources().getColor(R.color.mstirredSusan));
						optionsButton.setColorFilter(appContext.getResources().getColor(R.color.gdefeatLimitet));
						numeroCapitulo.setTextColor(appContext.getResources().getColor(R.color.gdefeatLimitet));	
						verseNumberView.setTextColor(appContext.getResources().getColor(R.color.gdefeatLimitet));
						bookNameView.setTextColor(appContext.getResources().getColor(R.color.gdefeatLimitet));
					}
				}else{
					v.setBackgroundColor(backgroundColor);
					shareButton.setColorFilter(appContext.getResources().getColor(R.color.sqrmhbBhzsi));
					optionsButton.setColorFilter(appContext.getResources().getColor(R.color.tamadaStrait));	
					numeroCapitulo.setTextColor(appContext.getResources().getColor(R.color.mstirredSusan));	
					verseNumberView.setTextColor(appContext.getResources().getColor(R.color.mstirredSusan));
					bookNameView.setTextColor(appContext.getResources().getColor(R.color.mstirredSusan));
				}

				// Comment lookup runs only when the resource flag equals "1". A null comment, or
				// the flag being off, hides the line and empties its text, so onCreateContextMenu
				// sees it as empty.
				if(getResources().getString(R.string.ecephasRetur).equals("1")){
					String verseCommentText = dbHelper.getComment(bookNumber, chapterId, verNum);
					if (verseCommentText!=null) {				
						verseCommentView.setVisibility(View.VISIBLE);
						verseCommentView.setText(Html.fromHtml(verseCommentText));
					}else{	
						verseCommentView.setVisibility(View.GONE);
						verseCommentView.setText("");
					}
				}else{
					verseCommentView.setVisibility(View.GONE);
					verseCommentView.setText("");
				}

				// Notes follow the same pattern, but only the part before the first "|" is shown:
				// a stored "Pray daily|x" displays as "Pray daily".
				if(getResources().getString(R.string.kstonesCause).equals("1")){
					String verseNote = dbHelper.getNoteText(bookNumber, chapterId, verNum);
					if (verseNote!=null) {				
						verseNoteView.setVisibility(View.VISIBLE);
						verseNoteView.setText(verseNote.split("\\|")[0]);
					}else{	
						verseNoteView.setVisibility(View.GONE);
						verseNoteView.setText("");
					}
				}else{
					verseNoteView.setVisibility(View.GONE);
					verseNoteView.setText("");
				}
				
				// Tapping the row opens its chapter at this verse, passing the chapter count for
				// that book.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						settings.openChapter(appContext, bookName, chapterId, bookId, verNum, dbHelper.getChapterCount(bookId), 0);
					}
				});
				
				// The options icon opens the context menu that onCreateContextMenu builds.
				optionsButton.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						openContextMenu(v);
					}
				});

				// The share icon goes straight to the Facebook share dialog, using the localized
				// verse text captured for this row.
				shareButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String fbLink =  settings.buildShareText(appContext,"FB",bookName, capitulo,numero, verseText);
						if (analytics!=null){
							analytics.logEvent(appContext, "Verse", "Menu", "Facebook");}
						ShareLinkContent content = new ShareLinkContent.Builder()
						.setQuote(fbLink).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+
								getPackageName()+"&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+getPackageName()))
								.build();
						com.facebook.share.widget.ShareDialog dialog=new com.facebook.share.widget.ShareDialog(FavoritesActivity.this);
						dialog.show(content);
					}
				});

				return v;
			}
		};

		listView.setAdapter(adapter);
		// Registering the list lets a long press build the row menu in onCreateContextMenu.
		registerForContextMenu(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView a, View v, int position, long id) {
				// Marks the tapped row selected and reads the rows again.
				v.setSelected(true);
				/** Forzando actualización!*/
				LoaderManager.getInstance(host).restartLoader(112, null, FavoritesActivity.this);
			}

		});

		// The selection is posted so it runs after the list has been laid out.
		if(initialVerse!=0){
			listView.post(new Runnable() {			
				@Override
				public void run() {
					listView.setSelection(initialVerse);	
				}
			});}

	}

	/**
	 * Builds the row menu: it inflates the base items, then hides or retitles them from the row's
	 * shown comment and note, its favorite state and its background color.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.thereof_place, menu);	
		MenuItem addToFavotites=menu.findItem(R.id.fav);
		MenuItem changeColor=menu.findItem(R.id.mark);
		MenuItem whatsapp=menu.findItem(R.id.whats);
		MenuItem addNote=menu.findItem(R.id.note);
		MenuItem copyNoteText=menu.findItem(R.id.copycom);
		MenuItem playPause=menu.findItem(R.id.listen);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final LinearLayout menuInfoView =(LinearLayout) info.targetView;
		final ResultHolder verseHolder=(ResultHolder) menuInfoView.getTag();
		final TextView verseComment = verseHolder.textSecondary;
		final TextView verseNote = verseHolder.textTertiary;
		String verId = String.valueOf(info.id);
		String verComentario = String.valueOf(verseComment.getText());
		String verNotaText = String.valueOf(verseNote.getText());
		// The listen item is hidden on this screen in every case.
		playPause.setVisible(false);
		// Copy-comment is hidden when comments are off, when the row shows no comment, or when the
		// comment text equals that resource string.
		if(getResources().getString(R.string.ecephasRetur).equals("0")){
			copyNoteText.setVisible(false);
		}
		if(verComentario.equals("") || (verComentario.contentEquals(appContext.getResources().getText(R.string.nbanaiaPlease)))){
			copyNoteText.setVisible(false);
		}
		// With notes on and a note shown, add-note gets a different title and item 7777 is
		// appended with order NONE+9, which is 9; onContextItemSelected handles it.
		if(getResources().getString(R.string.kstonesCause).equals("0")){
			addNote.setVisible(false);
		}else{
			if ((!verNotaText.equals("")) && (!verNotaText.contentEquals(appContext.getResources().getText(R.string.dchronicEffac)))) {
				addNote.setTitle(getResources().getText(R.string.ggrqhFrame));
				menu.add(0, 7777, menu.NONE+9, appContext.getResources().getText(R.string.kkrjxzUprd));
			}
		}
		// The WhatsApp item is visible only when the app is installed, matching the check in the
		// handler.
		whatsapp.setVisible(settings.isWhatsAppInstalled(appContext));
		if (dbHelper.isFavorite(verId)) {
			addToFavotites.setTitle(getResources().getText(R.string.wdazivRooted));
		}
		// A row still on the plain background color counts as unmarked, which picks the menu title.
		int verPriorColor = ((ColorDrawable) menuInfoView.getBackground()).getColor();
		if (verPriorColor == backgroundColor) {
			changeColor.setTitle(getResources().getText(R.string.ppestileConside));
		}else{changeColor.setTitle(getResources().getText(R.string.pknownMende));}
	}

	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {

		// Group dividers are enabled before inflating. Store and video appear only when their
		// feature flags are on, and the favorites item is hidden because this screen is already
		// that list.
		MenuCompat.setGroupDividerEnabled(menu, true);
		getMenuInflater().inflate(R.menu.holida_citie, menu);
		MenuItem fav=menu.findItem(R.id.menu_fav);
		MenuItem store = menu.findItem(R.id.menu_store);
		MenuItem video = menu.findItem(R.id.menu_video);
		if (!settings.isFeatureEnabled(appContext, "str")) {
			store.setVisible(false);
		}
		if (!settings.isFeatureEnabled(appContext, "vid")) {
			video.setVisible(false);
		}
		fav.setVisible(false);
		return true;
	}


	@Override
	public void onDestroy() {
		// Detaches the cursor from the adapter, closes the last cursor seen by getView or the
		// context menu, and unhooks the adapter before dropping the holder and any open dialogs.
		super.onDestroy();	
		if (adapter != null) {
			adapter.swapCursor(null);
		}

		if (cursor != null){cursor.close();}
		if (listView != null) {listView.setAdapter(null);}
		if (holder != null){holder =null;}
		// Closes the note editor if one was opened from this screen.
		if (notesChanged){NoteDialog.INSTANCE.dismiss();}
		if (bottomSheet !=null){
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// NoteDialog hands back "From" after a note was saved or deleted: the rows are read again.
		if (intent.getIntExtra("From", 0) != 0) LoaderManager.getInstance(host).restartLoader(112, null, this);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Branches that open a screen only set intent, and the single startActivity at the end
		// launches it. Store, video, up and unknown items return early.
		Intent intent = null;
		int itemId = item.getItemId();
		if (itemId == R.id.menu_notes) {
			if (analytics!=null){
				analytics.logEvent(appContext, "Fav menu", "Click", "Notes");}
			intent = new Intent(this, NotesActivity.class);
		} else if (itemId == R.id.menu_high) {
			if (analytics!=null){
				analytics.logEvent(appContext, "Fav menu", "Click", "Marked");}
			intent = new Intent(this, HighlightedActivity.class);
		} else if (itemId == R.id.menu_feedback) {
			if (analytics!=null){
				analytics.logEvent(appContext, "Fav menu", "Click", "Feedback");}
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.pzfvtdWizard)});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.aforgoTurned)+": " +getPackageName());
			emailIntent.setType("message/rfc822");
			intent= Intent.createChooser(emailIntent, getResources().getString(R.string.igivinYourse));

		} else if (itemId == R.id.menu_settings) {	
			if (analytics!=null){
				analytics.logEvent(appContext, "Fav menu", "Click", "Settings");}
			intent = new Intent(this, SettingsActivity.class);
		} else if (itemId == R.id.menu_store) {
			if (analytics!=null){
				analytics.logEvent(appContext, "Fav menu", "Click", "Store");}
			settings.openFeature(appContext, "str");
			return true;
		}else if (itemId == R.id.menu_video) {
			if (analytics!=null){
				analytics.logEvent(appContext, "Fav menu", "Click", "Video");}
			settings.openFeature(appContext, "vid");
			return true;
		}else if (itemId == R.id.menu_ads) {
			if (analytics!=null){
				analytics.logEvent(appContext, "Fav menu", "Click", "Remove ads");}
			String bannerId = appContext.getResources().getString(R.string.stpmgSinking);
			String nativeId = appContext.getResources().getString(R.string.zkindneWhither);
			// If either ad unit id resource is empty, the item does nothing.
			if (bannerId.equals("")||nativeId.equals("")) {return true;}
			intent = new Intent(this, SubscriptionActivity.class);
		} else if (itemId == R.id.menu_home){
			if (analytics!=null){
				analytics.logEvent(appContext, "Fav menu", "Click", "Home");}
			intent = new Intent(this, HomeActivity.class);
		} else if (itemId == android.R.id.home){
			// Up behaves like back.
			onBackPressed();
			return super.onOptionsItemSelected(item);
		} else {
			return super.onOptionsItemSelected(item);
		}

		startActivity(intent);
		return true;

	}


	@Override
	public void onPause() {
		// Leaving the screen closes the color sheet so it is not left showing over a paused
		// activity.
		super.onPause();	
		if (bottomSheet !=null){
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// fontSize is appended as decimal digits: 2 gives "1.2f", parsed as 1.2, and 0 gives 1.0.
		// parseFloat accepts the trailing f.
		String FontScale = "1." + fontSize + "f";
		settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(FontScale));	
		prefs.edit().putString("ExtraData", "").apply();	
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {	
		Uri uri = BibleContentProvider.getInstance().favsUri;	
		return new CursorLoader(appContext, uri, null, null, null, null);
	}


	/**
	 * Handles the color sheet's buttons. It closes the sheet, reads back the verse that
	 * showColorSheet saved, and finds the row view again by its saved list position. Color buttons
	 * toggle that mark; the other buttons favorite, add a note, share, copy, or share the verse as
	 * an image. Every path ends by restarting loader 112.
	 */
	public void wdissolvProsp(View view) {
		if (bottomSheet !=null){
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}


		// These defaults apply only if showColorSheet has never stored values.
		final String verId = prefs.getString("ver_id_color", "1");
		final String verNum = prefs.getString("ver_number", "1");
		final String texto = prefs.getString("ver_text", "");
		final String verLibroName=prefs.getString("ver_nombre_libro", "");
		final int verPosition = prefs.getInt("ver_position_color", 0);
		// Without a saved color, the row's prior color falls back to the plain background color.
		final int verPriorColor = prefs.getInt("ver_prior_color", backgroundColor);	
		final int capitulo =prefs.getInt("ver_capitulo", 0);
		final int libroId= prefs.getInt("ver_id_libro", 0);
		// The saved position includes the header row, matching the positions used by
		// getViewByPosition on this list.
		View vv=settings.getViewByPosition(verPosition, listView);
		// The chapter is stored as an int here and turned back into text for the share text.
		final String classicLink =  settings.buildShareText(appContext,"Other",verLibroName, String.valueOf(capitulo),verNum, texto);
		switch (view.getId()) {

		/**gray color */	
		case R.id.gray:			
			// A true result from toggleMark means the color is now set: the row fades from its
			// prior color to the new one with duration 300 and a message shows. A false result
			// means it was removed: the row fades from that color back to the prior color. Every
			// other color case repeats this with its own color name.
			String softGray = "SoftGray";
			if (dbHelper.toggleMark(verId, settings.getMarkId(softGray))) {
				settings.animateBackground(appContext, vv, verPriorColor, settings.getColorByName(appContext,softGray), 300, 0);
				settings.showMessage(appContext, rootView,  
						String.valueOf(getResources().getText(R.string.lencompSworest)), "SHORT",3);	
			} else {
				settings.animateBackground(appContext, vv, settings.getColorByName(appContext,softGray), verPriorColor, 300, 0);
			}
			break;
			/**blue color */
		case R.id.blue:	
			String softBlue = "SoftBlue";
			if (dbHelper.toggleMark(verId, settings.getMarkId(softBlue))) {
				settings.animateBackground(appContext, vv, verPriorColor, settings.getColorByName(appContext,softBlue), 300, 0);			
				settings.showMessage(appContext, rootView, 
						String.valueOf(getResources().getText(R.string.lencompSworest)), "SHORT",3);
			} else {
				settings.animateBackground(appContext, vv, settings.getColorByName(appContext,softBlue), verPriorColor, 300, 0);
			}
			break;

			/**pink color */	
		case R.id.pink:
			String softPink = "SoftPink";
			if (dbHelper.toggleMark(verId, settings.getMarkId(softPink))) {
				settings.animateBackground(appContext, vv, verPriorColor, settings.getColorByName(appContext,softPink), 300, 0);				
				settings.showMessage(appContext, rootView, 
						String.valueOf(getResources().getText(R.string.lencompSworest)), "SHORT",3);
			} else {
				settings.animateBackground(appContext, vv, settings.getColorByName(appContext,softPink), verPriorColor, 300, 0);
			}
			break;

			/**skyblue color */	
		case R.id.skyblue:
			String softSkyblue = "SoftSkyblue";
			if (dbHelper.toggleMark(verId, settings.getMarkId(softSkyblue))) {
				settings.animateBackground(appContext, vv, verPriorColor, settings.getColorByName(appContext,softSkyblue), 300, 0);
				settings.showMessage(appContext, rootView, 
						String.valueOf(getResources().getText(R.string.lencompSworest)), "SHORT",3);		
			} else {
				settings.animateBackground(appContext, vv, settings.getColorByName(appContext,softSkyblue), verPriorColor, 300, 0);
			}
			break;

			/**marineblue color */	
		case R.id.marineblue:
			String softMarineblue = "SoftMarineblue";
			if (dbHelper.toggleMark(verId, settings.getMarkId(softMarineblue))) {
				settings.animateBackground(appContext, vv, verPriorColor, settings.getColorByName(appContext,softMarineblue), 300, 0);
				settings.showMessage(appContext, rootView, 
						String.valueOf(getResources().getText(R.string.lencompSworest)), "SHORT",3);
			} else {
				settings.animateBackground(appContext, vv, settings.getColorByName(appContext,softMarineblue), verPriorColor, 300, 0);
			}
			break;

			/**yellow color */	
		case R.id.yellow:
			String softYellow = "SoftYellow";
			if (dbHelper.toggleMark(verId, settings.getMarkId(softYellow))) {
				settings.animateBackground(appContext, vv, verPriorColor, settings.getColorByName(appContext,softYellow), 300, 0);
				settings.showMessage(appContext, rootView,  
						String.valueOf(getResources().getText(R.string.lencompSworest)), "SHORT",3);	
			} else {
				settings.animateBackground(appContext, vv, settings.getColorByName(appContext,softYellow), verPriorColor, 300, 0);
			}
			break;

			/**orange color */	
		case R.id.orange:
			String softOrange = "SoftOrange";
			if (dbHelper.toggleMark(verId, settings.getMarkId(softOrange))) {
				settings.animateBackground(appContext, vv, verPriorColor, settings.getColorByName(appContext,softOrange), 300, 0);
				settings.showMessage(appContext, rootView, 
						String.valueOf(getResources().getText(R.string.lencompSworest)), "SHORT",3);
			} else {
				settings.animateBackground(appContext, vv, settings.getColorByName(appContext,softOrange), verPriorColor, 300, 0);
			}
			break;

			/**violet color */	
		case R.id.violet:
			String softViolet = "SoftViolet";
			if (dbHelper.toggleMark(verId, settings.getMarkId(softViolet))) {
				settings.animateBackground(appContext, vv, verPriorColor, settings.getColorByName(appContext,softViolet), 300, 0);
				settings.showMessage(appContext, rootView, 
						String.valueOf(getResources().getText(R.string.lencompSworest)), "SHORT",3);
			} else {
				settings.animateBackground(appContext, vv, settings.getColorByName(appContext,softViolet), verPriorColor, 300, 0);
			}
			break;

			/**green color */	
		case R.id.green:		
			String softGreen = "SoftGreen";
			if (dbHelper.toggleMark(verId, settings.getMarkId(softGreen))) {
				settings.animateBackground(appContext, vv, verPriorColor, settings.getColorByName(appContext,softGreen), 300, 0);
				settings.showMessage(appContext, rootView, 
						String.valueOf(getResources().getText(R.string.lencompSworest)), "SHORT",3);
			} else {
				settings.animateBackground(appContext, vv, settings.getColorByName(appContext,softGreen), verPriorColor, 300, 0);
			}
			break;

			/**brown color */	
		case R.id.brown:			
			String softBrown = "SoftBrown";
			if (dbHelper.toggleMark(verId, settings.getMarkId(softBrown))) {
				settings.animateBackground(appContext, vv, verPriorColor, settings.getColorByName(appContext,softBrown), 300, 0);
				settings.showMessage(appContext, rootView, 
						String.valueOf(getResources().getText(R.string.lencompSworest)), "SHORT",3);
			} else {
				settings.animateBackground(appContext, vv, settings.getColorByName(appContext,softBrown), verPriorColor, 300, 0);
			}
			break;
			/** Agregar verso a Favorito  */				
		case R.id.teuzoqThb:			
			if (analytics!=null){
				analytics.logEvent(appContext, "Chapter", "Bottom menu", "Favorites");}
			// Same favorite toggle as in the context menu, logged as coming from the bottom menu.
			if (dbHelper.toggleFavorite(verId)) {	
				settings.showMessage(appContext, rootView, 
						String.valueOf(getResources().getText(R.string.vzealousBroke)), "SHORT",1);
			} else {
				settings.showMessage(appContext, rootView, 
						String.valueOf(getResources().getText(R.string.eachitoAnsweri)), "SHORT",1);
			}		
			break;
			/** Anadir una nota */
		case R.id.ninvisForty:
			if (analytics!=null){
				analytics.logEvent(appContext, "Chapter", "Bottom menu", "Notes");}
			NoteDialog.INSTANCE.show(appContext, Integer.parseInt(verId),1);
			// Flags the open editor so onDestroy closes it.
			notesChanged=true;
			break;
			/** Compartir este verso */
		case R.id.ricksLeopar:
			if (analytics!=null){
				analytics.logEvent(appContext, "Chapter", "Menu", "Share");}
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.gfooliWrfmh));
			shareIntent.putExtra(Intent.EXTRA_TEXT, classicLink);
			shareIntent.setType("text/plain");
			startActivity(Intent.createChooser(shareIntent, 
					getResources().getString(R.string.gprovenTaphnes)));
			break;
			/** Copiar texto*/
		case R.id.bsophereWrongf:
			if (analytics!=null){
				analytics.logEvent(appContext, "Chapter", "Menu", "Copy");}
			android.content.ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = null;
			if(clipboard!=null){
				// Copies only the verse text, unlike the context menu's copy, which copies the
				// full share text.
				clip = ClipData.newPlainText(getResources().getText(R.string.app_name), texto);
				clipboard.setPrimaryClip(clip);
				settings.showMessage(appContext, rootView, 
						String.valueOf(getResources().getText(R.string.nbanaiaPlease)), "SHORT",0);
			}		
			break;
			/** generacion de imagen */
		case R.id.awhoeverReadeth:
			Intent incoming;
			if (analytics!=null){
				analytics.logEvent(appContext, "Chapter", "Menu", "Share as img");}
			incoming = new Intent(appContext, VerseShareActivity.class);
			incoming.putExtra("ChapQuant", dbHelper.getChapterCount(libroId));
			incoming.putExtra("v_text", texto);
			incoming.putExtra("b_name",verLibroName);
			incoming.putExtra("v_number",Integer.parseInt(verNum));
			// c_number is the stored int chapter, so no parsing is needed here, unlike the
			// context-menu path.
			incoming.putExtra("c_number",capitulo);
			incoming.putExtra("b_id", libroId);
			incoming.putExtra("imgBg", settings.getRandomBackground(appContext));
			incoming.putExtra("ref", "Verses");
			incoming.putExtra("from", "verse");
			incoming.setAction(Long.toString(System.currentTimeMillis()));
			startActivity(incoming);
			break;
		}
		// Marks the pressed button selected and reads the rows again so changed marks and
		// favorites show.
		view.setSelected(true);
		LoaderManager.getInstance(host).restartLoader(112, null, FavoritesActivity.this);

	}

}
