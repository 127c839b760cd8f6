/*
 * Binds the competition_vote_layout, whose views are inflated directly into a parent supplied by
 * the caller rather than under a root of their own. inflate adds the layout's views to parent and
 * then binds parent itself, so getRoot returns that parent and the eight lookups in bind search
 * beneath it. bind can also be called directly on any view that already contains these ids.
 */
package se.elvivel.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;
import se.elvivel.android.R;
import se.elvivel.android.ui.chatview.views.FileIconView;
import se.elvivel.android.util.views.VoteButton;

public final class CompetitionVoteLayoutBinding implements ViewBinding {
  /**
   * A plain View, with no cast in bind, because here it is the parent the views were added to
   * rather than a root that comes from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final FileIconView fileIcon;

  @NonNull
  public final ImageView videoIcon;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final TextView fileName;

  @NonNull
  public final TextView fileDetails;

  @NonNull
  public final TextView submitSecondStepFile;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final VoteButton likeButton;

  private CompetitionVoteLayoutBinding(@NonNull View rootView, @NonNull FileIconView fileIcon, @NonNull ImageView videoIcon, @NonNull ImageView playIcon, @NonNull TextView fileName, @NonNull TextView fileDetails, @NonNull TextView submitSecondStepFile, @NonNull ImageView shareButton, @NonNull VoteButton likeButton) {
    this.rootView = rootView;
    this.fileIcon = fileIcon;
    this.videoIcon = videoIcon;
    this.playIcon = playIcon;
    this.fileName = fileName;
    this.fileDetails = fileDetails;
    this.submitSecondStepFile = submitSecondStepFile;
    this.shareButton = shareButton;
    this.likeButton = likeButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CompetitionVoteLayoutBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, which is why parent, not a
    // separate layout root, is passed to bind.
    inflater.inflate(R.layout.competition_vote_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static CompetitionVoteLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // As in the other bindings, id is set before each lookup, so a break leaves it naming the
    // first missing view; for example, it is R.id.like_button if only the VoteButton is absent.
    missingId: {
      id = R.id.file_icon;
      FileIconView fileIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileIcon == null) {
        break missingId;
      }

      id = R.id.video_icon;
      ImageView videoIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoIcon == null) {
        break missingId;
      }

      id = R.id.play_icon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.file_name;
      TextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.file_details;
      TextView fileDetails = ViewBindings.findChildViewById(rootView, id);
      if (fileDetails == null) {
        break missingId;
      }

      id = R.id.submit_second_step_file;
      TextView submitSecondStepFile = ViewBindings.findChildViewById(rootView, id);
      if (submitSecondStepFile == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.like_button;
      // VoteButton is an app class from se.elvivel.android.util.views; the view under like_button
      // must be that class or a subclass, or the assignment throws ClassCastException.
      VoteButton likeButton = ViewBindings.findChildViewById(rootView, id);
      if (likeButton == null) {
        break missingId;
      }

      // rootView is passed through without a cast, so, unlike the LinearLayout-rooted bindings, no
      // root-type failure can occur here.
      return new CompetitionVoteLayoutBinding(rootView, fileIcon, videoIcon, playIcon, fileName, fileDetails, submitSecondStepFile, shareButton, likeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
