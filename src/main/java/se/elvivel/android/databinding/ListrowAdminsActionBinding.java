/*
 * Implements ViewBinding with a getRoot that always returns null, holding no views.
 */
package se.elvivel.android.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ListrowAdminsActionBinding implements ViewBinding {
  @Override
  public View getRoot() {
    return null;
  }
}
