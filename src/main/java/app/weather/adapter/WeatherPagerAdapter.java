/*
 * Supplies the fragments of a view pager and decides, whenever the data changes, whether each page
 * may stay or must be rebuilt. Each fragment is keyed by its hashCode, which also serves as its
 * item id. startIndexes records each fragment's position when the adapter is built,
 * fillCurrentIndexes refills currentIndexes, and getItemPosition compares the two. After changing
 * the fragments list, refresh currentIndexes before the pager asks for positions.
 */
package app.weather.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** Fragment 分页适配器，按 fragment 的 hashCode 记录页面位置*/
public class WeatherPagerAdapter extends FragmentPagerAdapter {

    //存放fragment的集合
    public List<Fragment> fragments;
    /**
     * Never set here, so getPageTitle returns empty text until a caller assigns this list.
     */
    public List<String> titles;

    // 当前fragment的 index，key值 - index值， fragment唯一标识的hashcode值
    public SparseArray<String> currentIndexes;

    // 用于存放初始的 index 列表
    public SparseArray<String> startIndexes;

    public FragmentManager fragmentManager;

    public WeatherPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.fragmentManager = fm;
        initIndexes();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

    }

    //获取要滑动的控件的数量
    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    /**
     * 根据初始的 index 与当前的 index 判断页面位置是否发生变化
     */
    @Override
    public int getItemPosition(Object object) {
        // Example: the adapter is built with [A, B]. If the list becomes [B, A] and currentIndexes
        // is refilled, A moves from "0" to "1" and B from "1" to "0", so both get POSITION_NONE.
        // If only B is dropped, A stays unchanged.
        int hashcode = object.hashCode();
        String startPosition = startIndexes.get(hashcode);
        // A fragment that was not present at construction is always rebuilt.
        if (startPosition == null) {
            return POSITION_NONE;
        }

        int count = currentIndexes.size();
        for (int i = 0; i < count; i++) {
            int key = currentIndexes.keyAt(i);
            if (key == hashcode) {
                String currentPosition = currentIndexes.get(key);
                if (startPosition.equals(currentPosition)) {
                    return POSITION_UNCHANGED;
                }
                return POSITION_NONE;
            }
        }
        // Present at start but no longer in the current map, so it was removed and the pager must
        // drop it.
        return POSITION_NONE;
    }

    //将当前的标题取出
    @Override
    public CharSequence getPageTitle(int position) {
        if (titles !=null && titles.size() > position) {
            return titles.get(position);
        }
        return "";
    }

    //获取当前的要滑动的控件
    @Override
    public Fragment getItem(int position) {
        return fragments != null && fragments.size() > position ? fragments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Using the fragment's hashCode as the id gives a new fragment instance a new id even at
        // the same position.
        if (fragments != null) {
            return fragments.get(position).hashCode();
        }
        return super.getItemId(position);
    }

    /**
     * 初始化index计数
     */
    public final void initIndexes() {
        currentIndexes = new SparseArray<>();
        startIndexes = new SparseArray<>();
        fillCurrentIndexes();
        fillStartIndexes();
    }

    /**
     * 填充当前的index
     */
    public final void fillCurrentIndexes() {
        currentIndexes.clear();
        for (int i = 0; i < fragments.size(); i++) {
            long itemId = getItemId(i);
            String position = String.valueOf(i);
            // The cast loses nothing, because the id came from an int hashCode.
            currentIndexes.put((int) itemId, position);
        }
    }

    /**
     * 填充初始的index作为参考，用来判断子页面是否发生变化
     */
    public final void fillStartIndexes() {
        startIndexes.clear();
        for (int i = 0; i < fragments.size(); i++) {
            long itemId = getItemId(i);
            String position = String.valueOf(i);
            startIndexes.put((int) itemId, position);
        }
    }
}
