/*
 * Main screen. It starts a new doodle, opens a gallery grid of saved PNG drawings, shows the about
 * and license dialogs and menu links, and loads a banner ad. Browsing first needs storage
 * permission, then a folder. ensureDoodleFolder tries SimpleDoodle under external storage, then
 * the path saved in preferences. Above API Q it falls back to asking the user to pick a folder
 * with request code 2. onActivityResult turns the picked URI into a file path, stores it under
 * "doodlefolder" and opens the gallery. onRequestPermissionsResult re-enters ensureDoodleFolder
 * once the write permission is granted.
 */
package com.brilelin.apps.SimpleDoodle;

import android.support.v7.app.AppCompatActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.doodle.permission.PermissionHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.mzelzoghbi.zgallery.activities.ZGridActivity;
import com.mzelzoghbi.zgallery.entities.ZColor;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
{
	/**
	 * Self-reference set in onCreate; openGallery and the click listeners start activities through
	 * it, so they rely on onCreate having run.
	 */
	public MainActivity activity=null;
	public PermissionHelper permissionHelper=null;
	/**
	 * The "simpledoodle" preferences file, holding the chosen folder's path under "doodlefolder"
	 * and its URI string under "doodlefolderuri".
	 */
	public SharedPreferences preferences=null;
	public AdView adView=null;

	public void openGallery(File photoDir)
	{
		ArrayList <String> array=new ArrayList <String>();
		// The pattern is a regex matched against the whole file name, so "a.png" is collected but
		// "a.PNG" and "a.png.bak" are not.
		collectImages(".*\\.png", photoDir, array);
		ZColor titleColor=ZColor.WHITE;
		Intent intent=new Intent(activity, ZGridActivity.class);
		intent.putExtra("images", array);
		intent.putExtra("count", 3);
		intent.putExtra("title", "Simple Doodle Gallery");
		intent.putExtra("toolbarColorId", R.color.colorPrimary);
		intent.putExtra("placeholder", R.color.colorPrimary);
		intent.putExtra("toolbarTitleColor", titleColor);
		// The grid opens with the app's primary colour for toolbar and placeholder and white title
		// text.
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.mipmap.ic_launcher_round);
		String title=getString(R.string.app_name);
		// The two leading spaces put a gap between the toolbar icon and the title text.
		getSupportActionBar().setTitle("  " + title);
		// Assigned before the permission helper and the click listeners, which all use it.
		activity = this;
		int title_dialog_permission=R.string.permission_required_title;
		int message_need_permission=R.string.permission_required_storage_message;
		int dialog_cancel_label=R.string.permission_required_cancel;
		int android_cant_permission=R.string.permission_denial;
		int dialog_setting_label=R.string.permission_required_setting;
		permissionHelper = new PermissionHelper(
				activity, 
				title_dialog_permission, 
				message_need_permission, 
				dialog_cancel_label, 
				android_cant_permission, 
				dialog_setting_label
		);
		preferences = this.getSharedPreferences("simpledoodle", MODE_PRIVATE);
		Button buttonNew = (Button)this.findViewById(R.id.button_new);
		buttonNew.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, DoodleActivity.class);
				activity.startActivity(intent);
			}
		});
		Button buttonBrowse = (Button)this.findViewById(R.id.button_browse);
		buttonBrowse.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// When the check fails, the folder step waits for onRequestPermissionsResult,
				// which calls ensureDoodleFolder after a grant.
				if(permissionHelper.checkPermission())
				{
					ensureDoodleFolder();
				}
			}
		});
		// Mobile Ads is initialised with the app id before the banner's first request is loaded.
		MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
		this.adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
	}	
	
	/**
	 * Walks the tree depth-first and appends absolute paths, so subfolder images come before later
	 * siblings. A null root, or one that can't be listed, adds nothing.
	 */
	public void collectImages(final String validExtensions, File file, ArrayList<String> images)
	{
		// listFiles returns null for a file that is not a directory or cannot be read, which ends
		// that branch of the walk.
		File[] children = (file == null) ? null : file.listFiles();
		if (children == null)
		{
			return;
		}
		for (File child : children)
		{
			if(child.isDirectory())
			{
				collectImages(validExtensions, child, images);
			}  
			if (child.isFile()) 
			{
				String name=child.getName();
				String path=child.getAbsolutePath();
				// A directory entry is never matched itself; only regular files are tested against
				// the pattern.
				if (name.matches(validExtensions))
				{
					images.add(path);
				}
			}   
		}

	}
	
	/**
	 * Finds a usable doodle folder and opens the gallery on it. Candidate order is the default
	 * SimpleDoodle folder, then the saved path, then the system folder picker. A default folder
	 * must be both readable and writable. A saved path only needs to exist and be readable.
	 */
	public void ensureDoodleFolder()
	{
		String doodleFolderPath=Environment.getExternalStorageDirectory().getAbsolutePath();
		doodleFolderPath += File.separator + "SimpleDoodle" + File.separator;
		File doodleFolder=new File(doodleFolderPath);
		boolean ready=false;
		if(!doodleFolder.exists())
		{
			// mkdir creates only the last path level, so a missing parent or a refused create
			// leaves ready false.
			ready = doodleFolder.mkdir();
		}
		else
		{
			ready=true;
		}
		if(ready)
		{
			if(!doodleFolder.canRead() || !doodleFolder.canWrite())
			{
				ready = false;
			}
		}
		if(!ready)
		{
			if(preferences.contains("doodlefolder"))
			{
				String storedPath=preferences.getString("doodlefolder", "");
				// An empty saved value is treated like having none.
				if(!storedPath.equals(""))
				{
					File file= new File(storedPath);
					if(file.exists()){
						ready=file.canRead();
						if(ready)
						{
							doodleFolder = file; 
						}
					}
				}
			}
 		}
		if(!ready) 
		{
			// Only above API Q is the picker offered; at Q and below a folder that is not ready
			// ends the call without a gallery.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
			{
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
				// Request code 2 is the case onActivityResult handles for this picker.
				startActivityForResult(intent, 2);
			}
			
		}
		if(ready)
		{
			this.openGallery(doodleFolder);
		}
		
	}
	
	@SuppressLint("WrongConstant")
	public void showAboutDialog()
	{
		AlertDialog.Builder alertbox = new AlertDialog.Builder(MainActivity.this);
		alertbox.setTitle(R.string.dialog_about_title);
		LayoutInflater inflater=LayoutInflater.from(this);
		ScrollView scrollView=(ScrollView)inflater.inflate(R.layout.dialog_about, null, false);
		Button buttonSendMail = (Button)scrollView.findViewById(R.id.button_about_contact_me);
		TextView textviewTitle=(TextView) scrollView.findViewById(R.id.text_app_title);
		TextView textviewAbout=(TextView)scrollView.findViewById(R.id.text_about);
		// replaceAll takes a regex, which matches the plain app name here. Newlines become <br>
		// because HTML parsing collapses plain line breaks.
		String title = getString(R.string.text_about_title).replaceAll("Simple Doodle", "<font color='#2196f3'>Simple Doodle</font>");
		title=title.replaceAll("\n", "<br>");
 		Spanned spannedTitle;
		Spanned spannedAbout;
 		// From API 24 the flags overload of fromHtml is used; older versions take the one-argument
 		// form.
 		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
		{  
 			spannedTitle=Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY);
			textviewTitle.setText(spannedTitle);
		}
		else
		{
			spannedTitle=Html.fromHtml(title);
			textviewTitle.setText(spannedTitle);
		}
		String about = getString(R.string.text_about).replaceAll("Simple Doodle", "<font color='#2196f3'>Simple Doodle</font>");
		about=about.replaceAll("contact@doodle-app.example", "<font color='#2196f3'>contact@doodle-app.example</font>");
		about=about.replaceAll("\n", "<br>");
 		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
		{  
 			spannedAbout=Html.fromHtml(about, Html.FROM_HTML_MODE_LEGACY);
			textviewAbout.setText(spannedAbout);
		}
		else
		{ 
			spannedAbout=Html.fromHtml(about);
			textviewAbout.setText(spannedAbout);
		}
		// Inter-word justification exists only from API 26, so older devices keep default
		// alignment.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
		{
			textviewAbout.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
		}
		buttonSendMail.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The prefilled body carries the device maker, model and API level.
				String bodyEmail = "/*** [please do not delete this] - Manufacture: "+Build.MANUFACTURER+" - Model: "+Build.MODEL+" - Android: "+Build.VERSION.SDK_INT+" ***/";
				Intent i = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that handle email.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"contact@doodle-app.example"});
				i.putExtra(Intent.EXTRA_SUBJECT, "[Simple Doodle][Android][Contact me]");
				i.putExtra(Intent.EXTRA_TEXT   , bodyEmail);
				try {
					startActivity(Intent.createChooser(i, activity.getString(R.string.button_about_send_mail)));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(activity, activity.getString(R.string.button_about_send_mail_exception), Toast.LENGTH_SHORT).show();
				} 
			}
		});
		alertbox.setView(scrollView);
		alertbox.show(); 
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed request changes nothing.
		if(resultCode!=RESULT_OK)
		{
			return;
		}
		switch(requestCode)
		{
			case 2:
			Uri resultUri = null;
			if (data != null) 
			{
				resultUri = data.getData();
			}
			if (resultUri == null) 
			{
				return;
			}
			// Example: the path "/tree/primary:Pictures" becomes
			// "/tree/primary:Pictures/SimpleDoodle/" below. Splitting on ":" gives
			// "Pictures/SimpleDoodle/", which is joined to the external storage root.
			String uriPath = resultUri.getPath();
			String doodlePath="";
			// A picked folder already named SimpleDoodle, with or without a trailing separator, is
			// used as is; otherwise SimpleDoodle is added below it.
			if(!uriPath.endsWith("SimpleDoodle") && !uriPath.endsWith("SimpleDoodle/") && !uriPath.endsWith("SimpleDoodle\\"))
			{
				StringBuilder doodleBuilder = new StringBuilder();
				doodleBuilder.append(uriPath);
				doodleBuilder.append(File.separator);
				doodleBuilder.append("SimpleDoodle");
				doodlePath = doodleBuilder.toString();
			}
			else
			{
				doodlePath = uriPath;
			}
			StringBuilder savePathBuilder = new StringBuilder();
			savePathBuilder.append(doodlePath);
			savePathBuilder.append(File.separator);
			String path = savePathBuilder.toString();
			if("com.android.externalstorage.documents".equals(resultUri.getAuthority()))
			{
				String[] split = path.split(":");
				// Only a path with exactly one ":" and a first part containing "primary" is mapped
				// to external storage; any other keeps the raw URI path.
				if(split.length == 2 && split[0].contains("primary"))
				{
					path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + split[1];
				}
			}
			File nodeFolder = new File(path);
 			if(!nodeFolder.exists())
			{
				nodeFolder.mkdir();
			}
			// The mkdir result is ignored; readability alone decides whether the folder is saved
			// and opened.
			if(nodeFolder.canRead())
			{
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("doodlefolder", path);
				editor.putString("doodlefolderuri", resultUri.toString());
				// commit writes synchronously, so the saved path is in place before the gallery
				// opens. Only "doodlefolder" is read back by ensureDoodleFolder.
				editor.commit();
				this.openGallery(nodeFolder);
 			}
 			break;
 		}
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu)
	{ 
		getMenuInflater().inflate(R.menu.menu_main, menu); 
		return true; 
	} 
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Each known item returns true once handled; any other id goes to the superclass.
		int id = item.getItemId(); 
		Intent intent;
		if (id == R.id.action_license)
		{
			showLicenseDialog();
			return true;
		}
		else if (id == R.id.action_privacy_policy)
		{
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://doodle-app.example/privacy-policy"));
			startActivity(intent);
			return true;
		} 
		else if (id == R.id.action_terms_and_conditions)
		{
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://doodle-app.example/terms-and-conditions"));
			startActivity(intent); 
			return true;
		}
		else if (id == R.id.action_rateus) 
		{
			final String appPackageName = getPackageName();
			try { 
				// The store app's URI scheme is tried first; if no app handles it, the store's web
				// page opens instead.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)); 
				startActivity(intent); 
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
			}
			return true; 
		} 
		else if (id == R.id.action_about)
		{
			this.showAboutDialog();
			return true;
		}
		return super.onOptionsItemSelected(item); 
	} 
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// A result of 1 with WRITE_EXTERNAL_STORAGE as the first permission retries the folder
		// lookup. A result of -1 goes to the superclass. Other values do nothing here.
		int grantResult = permissionHelper.handleResult(requestCode, grantResults);
		if(grantResult == 1 && permissions.length > 0)
		{
			// Only the first requested permission is inspected.
			switch(permissions[0])
			{
				case Manifest.permission.WRITE_EXTERNAL_STORAGE:
				this.ensureDoodleFolder();
				break;
			}
		}
		if(grantResult == -1)
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@SuppressLint("WrongConstant")
	public void showLicenseDialog()
	{
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle(R.string.dialog_license_title);
		LayoutInflater inflater=LayoutInflater.from(this);
		ScrollView scrollView=(ScrollView)inflater.inflate(R.layout.dialog_license, null, false);
		TextView textviewLicense=(TextView)scrollView.findViewById(R.id.text_license);
		// Each credited library name is coloured and followed by a line with its project's web
		// address, before the text is parsed as HTML like the about text.
		String about = getString(R.string.text_license).replaceAll("PaNaVTEC/DrawableView:", "<font color='#2196f3'>PaNaVTEC/DrawableView:<br>(https://github.com/PaNaVTEC/DrawableView)</font>");
		about=about.replaceAll("\n", "<br>");
		about=about.replaceAll("QuadFlask/colorpicker:", "<font color='#2196f3'>QuadFlask/colorpicker:<br>(https://github.com/QuadFlask/colorpicker)</font>");
		about=about.replaceAll("\n", "<br>");
		about=about.replaceAll("mzelzoghbi/ZGallery:", "<font color='#2196f3'>mzelzoghbi/ZGallery:<br>(https://github.com/mzelzoghbi/ZGallery)</font>");
		about=about.replaceAll("\n", "<br>");
 		Spanned spannedAbout;
 		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
		{  
 			spannedAbout=Html.fromHtml(about, Html.FROM_HTML_MODE_LEGACY);
			textviewLicense.setText(spannedAbout);
		}
		else
		{ 
			spannedAbout=Html.fromHtml(about);
			textviewLicense.setText(spannedAbout);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
		{
			textviewLicense.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
		}
		// The OK button only dismisses the dialog.
		alertbox.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertbox.setView(scrollView);
		alertbox.show(); 
	}
	
}
