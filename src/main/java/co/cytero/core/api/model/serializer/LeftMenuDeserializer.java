package co.cytero.core.api.model.serializer;

import co.cytero.core.api.model.LeftMenu;
import co.cytero.core.api.model.LeftMenuItem;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps only allowed left-menu entries and merges overlay-toggle entries that share a type into
 * the first one seen, so each type appears once.
 */
public class LeftMenuDeserializer implements JsonDeserializer<LeftMenu> {

    private static final Set<String> ALLOWED_TYPES = new HashSet<>();
    static {
        ALLOWED_TYPES.add("overlay-toggle");
        ALLOWED_TYPES.add("directory");
        ALLOWED_TYPES.add("epg");
    }


    @Override
    public LeftMenu deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        JsonArray categories = jsonObject.getAsJsonArray("leftMenu");
        LeftMenu leftMenu = new LeftMenu();

        // map of tab menu type -> tab menu item with this type
        HashMap<String, LeftMenuItem> definedTabTypes = new HashMap<>();

        // A missing "leftMenu" array gives an empty menu.
        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {

                // parse direct category items, but only those that are allowed to be displayed in left menu
                JsonObject categoryJson = categories.get(i).getAsJsonObject();
                String type = categoryJson.get("type").getAsString();

                LeftMenuItem category = context.deserialize(categoryJson, LeftMenuItem.class);
                if (ALLOWED_TYPES.contains(type)) {

                    // if category is overlay-toggle then it contains tabs (the items of left category dropdown)
                    // otherwise it can be directly displayed in left menu
                    if (!"overlay-toggle".equals(type)) {
                        leftMenu.addItem(category);
                    } else {
                        // parse menu items of the tabs array and add them to left menu state holder
                        if (category.getTabs() != null && category.getTabs().size() > 0) {

                            // if categories has a tab of type epg then it should be open if user selects 'TV' category item
                            // so we indicate type of LeftMenuItem as epg
                            if ("epg".equals(category.getTabs().get(0).getTemplate())) {
                                category.setType("epg");
                                copyTabsAndAddToLeftMenuIfNeeded(leftMenu, definedTabTypes, "epg", category);
                            } else {
                                copyTabsAndAddToLeftMenuIfNeeded(leftMenu, definedTabTypes, type, category);
                            }
                        }
                    }
                }
            }
        }

        return leftMenu;
    }

    /**
     * The first entry for a type is added to the menu and remembered. Later entries with the same
     * type only have their tabs copied into it, so menu order follows first appearance.
     */
    private void copyTabsAndAddToLeftMenuIfNeeded(LeftMenu leftMenu, HashMap<String, LeftMenuItem> definedTabTypes, String type, LeftMenuItem category) {
        LeftMenuItem menuItem = definedTabTypes.get(type);
        if (menuItem != null) {
            menuItem.copyTabs(category);
        } else {
            leftMenu.addItem(category);
            definedTabTypes.put(type, category);
        }
    }
}
