/*
 * Lets any Activity pick photos and get the result through a listener, by attaching a headless
 * fragment that launches PhotoPickerActivity and receives its result. A PhotoPicker must be
 * constructed first, which finds or creates the fragment; selectPhoto then hands the request to
 * that fragment.
 */
package com.soldaren.view.imageselector;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.support.annotation.NonNull;

public class PhotoPicker {
    final static String TAG = "PhotoPicker";
    private PhotoFragment mPhotoFragment;

    public PhotoPicker(@NonNull Activity activity) {
        mPhotoFragment = getPhotoFragment(activity);
    }

    private PhotoFragment getPhotoFragment(Activity activity){
        PhotoFragment photoFragment = findRxPermissionsFragment(activity);
        // Looking the fragment up by tag first means repeated PhotoPicker instances on one
        // activity share a single fragment rather than adding duplicates.
        boolean isNewInstance = photoFragment == null;
        if(isNewInstance){
            photoFragment = new PhotoFragment();
            FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager.beginTransaction().add(photoFragment,TAG).commitAllowingStateLoss();
            // Runs the add at once so the fragment is attached before selectPhoto starts an
            // activity from it.
            fragmentManager.executePendingTransactions();
        }
        return photoFragment;
    }

    private PhotoFragment findRxPermissionsFragment(Activity activity) {
        return (PhotoFragment) activity.getFragmentManager().findFragmentByTag(TAG);
    }

   public void selectPhoto(int requestCode, int maxNumCount, String outPath,PickPictureListener listener){
       mPhotoFragment.selectPhoto(requestCode,maxNumCount,outPath,listener);
   }

   public static class PhotoFragment extends Fragment {

       private PickPictureListener listener;

       public void selectPhoto(int requestCode, int maxNumCount, String outPath, PickPictureListener listener) {
           // Because the fragment is shared, a later selectPhoto replaces this listener before any
           // earlier result has arrived.
           this.listener = listener;
           PhotoPickerActivity.pickPictureForResult(this, requestCode,outPath,maxNumCount);
       }

       @Override
       public void onActivityResult(int requestCode, int resultCode, Intent data) {
           super.onActivityResult(requestCode, resultCode, data);
           // Every result reaching this fragment is passed on with the stored listener.
           PhotoPickerActivity.processResult(requestCode, resultCode, data, listener);
       }
   }
}
