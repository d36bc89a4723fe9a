package li.com.bobsonclinic.mobile.adapter;

/**
 * Only its simple name is read, as the log tag of the list adapters.
 */
public class BOBRecyclerViewCursorAdapter {
}
