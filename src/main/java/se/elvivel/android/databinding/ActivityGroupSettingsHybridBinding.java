package se.elvivel.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;
import se.elvivel.android.R;
import se.elvivel.android.ui.common.CleanToolbar;
import se.elvivel.android.ui.common.image.SupertextAvatarView;

public final class ActivityGroupSettingsHybridBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CleanToolbar toolbar;

  @NonNull
  public final LinearLayout st2Hybrid;

  @NonNull
  public final RadioButton onlyIpRadio;

  @NonNull
  public final RadioButton onlySmsRadio;

  @NonNull
  public final RadioButton smartRadio;

  @NonNull
  public final LinearLayout contactBox;

  @NonNull
  public final SupertextAvatarView groupImage;

  @NonNull
  public final TextView groupName;

  @NonNull
  public final TextView contactText;

  @NonNull
  public final LinearLayout row0;

  @NonNull
  public final Button contactButton;

  @NonNull
  public final LinearLayout row2;

  @NonNull
  public final LinearLayout row3;

  private ActivityGroupSettingsHybridBinding(@NonNull LinearLayout rootView, @NonNull CleanToolbar toolbar, @NonNull LinearLayout st2Hybrid, @NonNull RadioButton onlyIpRadio, @NonNull RadioButton onlySmsRadio, @NonNull RadioButton smartRadio, @NonNull LinearLayout contactBox, @NonNull SupertextAvatarView groupImage, @NonNull TextView groupName, @NonNull TextView contactText, @NonNull LinearLayout row0, @NonNull Button contactButton, @NonNull LinearLayout row2, @NonNull LinearLayout row3) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.st2Hybrid = st2Hybrid;
    this.onlyIpRadio = onlyIpRadio;
    this.onlySmsRadio = onlySmsRadio;
    this.smartRadio = smartRadio;
    this.contactBox = contactBox;
    this.groupImage = groupImage;
    this.groupName = groupName;
    this.contactText = contactText;
    this.row0 = row0;
    this.contactButton = contactButton;
    this.row2 = row2;
    this.row3 = row3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGroupSettingsHybridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGroupSettingsHybridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_group_settings_hybrid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGroupSettingsHybridBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.toolbar;
      CleanToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.st2_hybrid;
      LinearLayout st2Hybrid = ViewBindings.findChildViewById(rootView, id);
      if (st2Hybrid == null) {
        break missingId;
      }

      id = R.id.only_ip_radio;
      RadioButton onlyIpRadio = ViewBindings.findChildViewById(rootView, id);
      if (onlyIpRadio == null) {
        break missingId;
      }

      id = R.id.only_sms_radio;
      RadioButton onlySmsRadio = ViewBindings.findChildViewById(rootView, id);
      if (onlySmsRadio == null) {
        break missingId;
      }

      id = R.id.smart_radio;
      RadioButton smartRadio = ViewBindings.findChildViewById(rootView, id);
      if (smartRadio == null) {
        break missingId;
      }

      id = R.id.contact_box;
      LinearLayout contactBox = ViewBindings.findChildViewById(rootView, id);
      if (contactBox == null) {
        break missingId;
      }

      id = R.id.group_image;
      SupertextAvatarView groupImage = ViewBindings.findChildViewById(rootView, id);
      if (groupImage == null) {
        break missingId;
      }

      id = R.id.group_name;
      TextView groupName = ViewBindings.findChildViewById(rootView, id);
      if (groupName == null) {
        break missingId;
      }

      id = R.id.contact_text;
      TextView contactText = ViewBindings.findChildViewById(rootView, id);
      if (contactText == null) {
        break missingId;
      }

      id = R.id.row0;
      LinearLayout row0 = ViewBindings.findChildViewById(rootView, id);
      if (row0 == null) {
        break missingId;
      }

      id = R.id.contact_button;
      Button contactButton = ViewBindings.findChildViewById(rootView, id);
      if (contactButton == null) {
        break missingId;
      }

      id = R.id.row2;
      LinearLayout row2 = ViewBindings.findChildViewById(rootView, id);
      if (row2 == null) {
        break missingId;
      }

      id = R.id.row3;
      LinearLayout row3 = ViewBindings.findChildViewById(rootView, id);
      if (row3 == null) {
        break missingId;
      }

      return new ActivityGroupSettingsHybridBinding((LinearLayout) rootView, toolbar, st2Hybrid, onlyIpRadio, onlySmsRadio, smartRadio, contactBox, groupImage, groupName, contactText, row0, contactButton, row2, row3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
