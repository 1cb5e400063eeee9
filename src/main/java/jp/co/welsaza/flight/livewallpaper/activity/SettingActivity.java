/*
 * Acts as a pass-through launcher: on creation it starts LWPSetPActivity, then returns a RESULT_OK
 * intent describing a shortcut back to this same activity, with its icon and label, and finishes
 * at once. Each launch therefore opens the settings screen and also hands a shortcut result to any
 * caller that started it for a result.
 */
package jp.co.welsaza.flight.livewallpaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceActivity;

import jp.co.welsaza.flight.livewallpaper.R;

public class SettingActivity extends PreferenceActivity{
	
	  @Override
      protected void onCreate(Bundle icicle) {
          super.onCreate(icicle);
          Intent intentToSetting = new Intent(this,LWPSetPActivity.class);
          // The settings screen is started before setResult and finish, so it opens whether or not
          // the caller uses the shortcut result.
          startActivity(intentToSetting);
          // Launch settings activity
          Intent shortcutIntent = new Intent(this, SettingActivity.class); 
          // 最終的に生成されるショートカット の Intent 情報を作成
          Intent intentToShortCut = new Intent();

          // 実際に起動する intent を引数に入れる。
          intentToShortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

          // ショートカットのアイコンを作成
          Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
                          this, R.drawable.icon_setting);
          // アイコンをショートカットの intent にセットします。
          intentToShortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                          iconResource);

          // ショートカット に表示される名前指定される。
          intentToShortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                  getString(R.string.setting));
          // 結果を返します。 RESULTOK で値を返さないとショートカットとして作成されません。
          setResult(RESULT_OK, intentToShortCut);

          // 処理が終わたので終了します。
          finish();
  }
	}
