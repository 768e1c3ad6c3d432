/*
 * Maps the single layout fragment_pcp to its generated binding classes, choosing the landscape or
 * default implementation from the root view's tag. It also turns a tag back into the layout id and
 * turns binding-resource ids into names. getDataBinder and getLayoutId accept the same two tag
 * strings.
 */
package android.databinding;

import android.view.View;

import com.calnorel.R;
import com.calnorel.databinding.FragmentPcpBindingImpl;
import com.calnorel.databinding.FragmentPcpBindingLandImpl;

class DataBinderMapperImpl extends DataBinderMapper {

    private static class InnerBrLookup {
        /**
         * The array index is the id: convertBrIdToString(1) returns "PcpStatusLayout", while 2 or
         * -1 returns null.
         */
        static String[] sKeys = new String[]{"_all", "PcpStatusLayout"};
    }

    public DataBinderMapperImpl() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view, int layoutId) {
        // Any other layout id yields null rather than an exception.
        if (layoutId != R.layout.fragment_pcp) {
            return null;
        }
        Object tag = view.getTag();
        if (tag != null) {
            if ("layout-land/fragment_pcp_0".equals(tag)) {
                return new FragmentPcpBindingLandImpl(dataBindingComponent, view);
            }
            if ("layout/fragment_pcp_0".equals(tag)) {
                return new FragmentPcpBindingImpl(dataBindingComponent, view);
            }
            // A tag that is present but is neither known variant is rejected.
            throw new IllegalArgumentException("The tag for fragment_pcp is invalid. Received: " + tag);
        }
        throw new RuntimeException("view must have a tag");
    }

    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // 65535 is the no-match marker; only an exact equals() sets 0 or 1, so the hash test alone
        // never selects a layout.
        char c = 65535;
        int hashCode = tag.hashCode();
        if (hashCode != -444608476) {
            if (hashCode == 1599877152 && tag.equals("layout-land/fragment_pcp_0")) {
                c = 0;
            }
        } else if (tag.equals("layout/fragment_pcp_0")) {
            c = 1;
        }
        if (c == 0 || c == 1) {
            return R.layout.fragment_pcp;
        }
        return 0;
    }

    public String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    /**
     * Roots made of several views are not supported here; the result is always null.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View[] views, int layoutId) {
        return null;
    }
}
