/*
 * Stores pending orders as strings in the private SharedPreferences file "game_order". Each method
 * opens the file again, and writes use commit, which finishes the write before returning. putOrder
 * returns whether the commit succeeded, getOrder returns "" for a missing key, and getAllOrders
 * returns every entry as a raw map.
 */
package sdk.order2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class OrderStore {

    public static boolean putOrder(Context context, String key,String value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("game_order",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        return editor.commit();
    }

    public static Map getAllOrders(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("game_order",Context.MODE_PRIVATE);
        Map map = sharedPreferences.getAll();
        return map;
    }

    public static String getOrder(Context context,String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences("game_order",Context.MODE_PRIVATE);
        String order = sharedPreferences.getString(key, "");
        return order;
    }

    public static void removeOrder(Context context,String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences("game_order",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }
}
