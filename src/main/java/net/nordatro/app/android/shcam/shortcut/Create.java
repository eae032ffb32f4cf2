/*
 * Lets the user pick one of ten icons for a home-screen shortcut and returns the shortcut
 * description as this activity's result. onCreate fills a ListView with icon and label pairs
 * through iconArrayAdapter. A tap maps the row position to the same drawable and hands it to
 * ScCreate, while the cancel button finishes without setting a result.
 */
package net.nordatro.app.android.shcam.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.nordatro.app.android.shcam.CameraActivity;
import net.nordatro.app.android.shcam.R;

public class Create extends Activity{
	@Override
	public void onCreate(Bundle sis) {
		super.onCreate(sis);
		setContentView(R.layout.sccreate);
		ListView lv=(ListView)this.findViewById(R.id.sc_list);
		List<iconArray> list = new ArrayList<iconArray>();
		list.add(new iconArray(R.drawable.icon ,getString(R.string.icon_default)));
		list.add(new iconArray(R.drawable.icon_lb,getString(R.string.icon_lb)));
		list.add(new iconArray(R.drawable.icon_bl,getString(R.string.icon_bl)));
		list.add(new iconArray(R.drawable.icon_b ,getString(R.string.icon_b)));
		list.add(new iconArray(R.drawable.icon_s ,getString(R.string.icon_s)));
		list.add(new iconArray(R.drawable.icon_y ,getString(R.string.icon_y)));
		list.add(new iconArray(R.drawable.icon_r ,getString(R.string.icon_r)));
		list.add(new iconArray(R.drawable.icon_g ,getString(R.string.icon_g)));
		list.add(new iconArray(R.drawable.icon_p ,getString(R.string.icon_p)));
		list.add(new iconArray(R.drawable.icon_pi ,getString(R.string.icon_pi)));
		ListAdapter adapter = new iconArrayAdapter(
				this, R.layout.imagelist_simple1, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order of list.add above, so adding or reordering an icon
				// needs the same change here; a position outside 0 to 9 does nothing.
				if(position==0){
					ScCreate(R.drawable.icon);
				}else if(position==1){
					ScCreate(R.drawable.icon_lb);
				}else if(position==2){
					ScCreate(R.drawable.icon_bl);
				}else if(position==3){
					ScCreate(R.drawable.icon_b);
				}else if(position==4){
					ScCreate(R.drawable.icon_s);
				}else if(position==5){
					ScCreate(R.drawable.icon_y);
				}else if(position==6){
					ScCreate(R.drawable.icon_r);
				}else if(position==7){
					ScCreate(R.drawable.icon_g);
				}else if(position==8){
					ScCreate(R.drawable.icon_p);
				}else if(position==9){
					ScCreate(R.drawable.icon_pi);
				}
			}
		});

		// Cancel finishes without setResult, so the caller gets the default canceled result.
		Button btn=(Button)this.findViewById(R.id.sc_cancel);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * id must be a drawable of this package, since fromContext records this context's package
	 * together with the resource name.
	 */
	private void ScCreate(int id) {
		Intent intent = new Intent();
		Intent shortcutIntent =
				new Intent(Intent.ACTION_VIEW);
		shortcutIntent.setClassName(this,CameraActivity.class.getName());
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				shortcutIntent);      //フル・アクティビティの起動（自身を起動）
		Parcelable icon =
				Intent.ShortcutIconResource.fromContext(this, id);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,icon);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "CameraSHL"); //タイトル
		// The extras travel back via setResult to whoever started this activity for a result, and
		// finish ends it right after; nothing is broadcast from here.
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		setResult(RESULT_OK, intent);  //ショートカット情報を設定して終わり
		finish();
	}
}
