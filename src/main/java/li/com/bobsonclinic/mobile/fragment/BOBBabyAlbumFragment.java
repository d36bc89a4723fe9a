package li.com.bobsonclinic.mobile.fragment;

/**
 * Baby album screen. Only its type is used (the baby-photo retry checks for it); the album itself
 * opens in a web view from menu 13.
 */
public class BOBBabyAlbumFragment extends BaseFragment {
}
