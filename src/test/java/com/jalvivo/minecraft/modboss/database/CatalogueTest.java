/*
 * Exercises the content database and the JSON factory that rewrites catalogue links. item() builds
 * a row with every stored field so each query test controls name, tags and date, and names()
 * reduces results to a set where order does not matter. Each test opens the database by
 * Config.db_name, and a second instance opened by that name reads the same rows.
 */
package com.jalvivo.minecraft.modboss.database;

import com.jalvivo.minecraft.modboss.AppTest;
import com.jalvivo.minecraft.modboss.Config;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;
import com.jalvivo.minecraft.modboss.model.JsonItemFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The database's queries and clear/add, and the link rewriting of the catalogue's JSON. */
public class CatalogueTest extends AppTest
{
    /**
     * Each row gets size 1, price 2, type other and a file link under /x/files/ named after the
     * item; the maps rows read back as maps, so the type given to addContent replaces other.
     */
    static JsonItemContent item(String name, String tags, String date) throws JSONException
    {
        return new JsonItemContent(new JSONObject().put("name", name).put("size", 1).put("tags", tags)
                .put("date", date).put("type", "other").put("price", 2).put("file_link", "/x/files/" + name));
    }

    static Set<String> names(List<JsonItemContent> items)
    {
        return items.stream().map(JsonItemContent::getName).collect(Collectors.toSet());
    }

    @Test
    public void queriesSelectByTypeTagIdAndDate() throws Exception
    {
        Database db = new Database(app, Config.db_name);
        assertTrue(db.isEmpty());
        // Castle is added twice under one name, once per type. The assertions expect the first to
        // stay: Castle_1 keeps its maps tags and the last-content list holds four names, not five.
        db.addContent(Arrays.asList(item("Castle", "adventure,stone", "2023-01-02"), item("Farm", "animals", "2023-03-01")), "maps");
        db.addContent(Arrays.asList(item("Zoo", "animals,zoo", "2023-02-01"), item("Gun", "Adventure", "2022-12-01"),
                item("Castle", "again", "2024-01-01")), "mods");
        assertFalse(db.isEmpty());

        List<JsonItemContent> maps = db.requestType("maps");
        assertEquals(new HashSet<>(Arrays.asList("Castle", "Farm")), names(maps));
        assertTrue(maps.stream().allMatch(i -> i.getType().equals("maps") && i.getPrice() == 2
                && i.getRating() >= 4f && i.getRating() < 5f && i.getFileLink().equals("/x/files/" + i.getName())));
        assertEquals(Arrays.asList("adventure", "stone"), db.requestContentById("Castle_1").getTags());
        // An unknown id gives an item with an empty name rather than null.
        assertEquals("", db.requestContentById("Nothing_1").getName());

        // A row matches when any listed tag is among its tags within the type. Gun's Adventure
        // matches adventure, so tags ignore case, but the type Mods finds nothing, so the type
        // must match exactly.
        assertEquals(new HashSet<>(Arrays.asList("Castle", "Farm")), names(db.requestTypeWithOneTag(Arrays.asList("animals", "stone"), "maps")));
        assertEquals(new HashSet<>(Arrays.asList("Zoo", "Gun")), names(db.requestTypeWithOneTag(Arrays.asList("animals", "adventure"), "mods")));
        assertTrue(db.requestTypeWithOneTag(Arrays.asList("zoo"), "Mods").isEmpty());
        assertEquals(new HashSet<>(Arrays.asList("Zoo", "Castle")), names(db.requestContentWithOneTag(Arrays.asList("zoo", "stone"))));

        // Order is newest date first: Farm, Zoo, the maps Castle, Gun.
        assertEquals(Arrays.asList("Farm", "Zoo", "Castle", "Gun"),
                db.requestLastContent().stream().map(JsonItemContent::getName).collect(Collectors.toList()));
    }

    /**
     * Clearing empties both this instance and a fresh one, and the next add still gives the id
     * name plus _1.
     */
    @Test
    public void clearAndAddAreSeenByTheNextRead() throws Exception
    {
        Database db = new Database(app, Config.db_name);
        db.addContent(Arrays.asList(item("A", "t", "1"), item("B", "t", "2")), "maps");
        assertEquals(2, db.requestContent().size());
        db.clearContent();
        assertTrue(db.isEmpty());
        assertTrue(db.requestContent().isEmpty());
        assertTrue(new Database(app, Config.db_name).requestContent().isEmpty());
        db.addContent(Arrays.asList(item("C", "t", "3")), "skins");
        assertEquals(Arrays.asList("C_1"), db.requestContent().stream()
                .map(JsonItemContent::getId).collect(Collectors.toList()));
    }

    @Test
    public void bareNamesBecomePathsUnderTheItemOrConfig() throws Exception
    {
        // The middle entry is a string, not an object, so it is skipped and two items remain.
        JSONArray array = new JSONArray()
                .put(new JSONObject().put("name", "Fox").put("category", "Animals").put("file_link", "fox.png").put("image_link", "a.png,b.png"))
                .put("not an object")
                .put(new JSONObject().put("id", "Hero").put("category", "Heroes").put("file_link", "/skins/x/files/h.png").put("image_link", "/skins/x/images/h.png"));
        List<JsonItemContent> skins = JsonItemFactory.getListJsonItemFromJsonArray(array, "skins.json");
        assertEquals(2, skins.size());
        // For skins.json a bare name goes under skins, the lowercased category and files, and each
        // comma-separated image name goes under images the same way; links already given as full
        // paths, as for Hero, stay unchanged.
        assertEquals("/skins/animals/files/fox.png", skins.get(0).getFileLink());
        assertEquals("/skins/animals/images/a.png,/skins/animals/images/b.png", skins.get(0).getImageLink());
        assertEquals("/skins/x/files/h.png", skins.get(1).getFileLink());
        assertEquals("/skins/x/images/h.png", skins.get(1).getImageLink());

        List<JsonItemContent> mods = JsonItemFactory.getListJsonItemFromJsonArray(new JSONArray()
                .put(new JSONObject().put("id", "Castle").put("file_link", "c.zip").put("image_link", ""))
                .put(new JSONObject().put("file_link", "d.zip")), "mods.json");
        // Without a category the lowercased id is the folder; with neither, the type from the file
        // name is used. An empty image link stays empty and a null array gives an empty list.
        assertEquals("/castle/files/c.zip", mods.get(0).getFileLink());
        assertEquals("", mods.get(0).getImageLink());
        assertEquals("/mods/files/d.zip", mods.get(1).getFileLink());
        assertTrue(JsonItemFactory.getListJsonItemFromJsonArray(null, "maps.json").isEmpty());

        // checkFilePath rewrites a bare value under base B and leaves alone both a value already
        // under B/files/ and an empty one.
        JSONObject object = new JSONObject().put("file", "Map.zip").put("done", "B/files/m/x.zip").put("empty", "");
        for (String key : new String[]{"file", "done", "empty"}) JsonItemFactory.checkFilePath(object, key, "B");
        assertEquals("B/files/m/Map.zip", object.getString("file"));
        assertEquals("B/files/m/x.zip", object.getString("done"));
        assertEquals("", object.getString("empty"));
    }

    /**
     * After loadCatalogue each of the nine rows must name a file, and every image, that exists
     * under the directory in the storage.root property.
     */
    @Test
    public void loadedCatalogueLinksNameTheBucketsFiles() throws Exception
    {
        loadCatalogue();
        List<JsonItemContent> items = new Database(app, Config.db_name).requestContent();
        assertEquals(9, items.size());
        File bucket = new File(System.getProperty("storage.root"));
        for (JsonItemContent item : items) {
            assertTrue(item.getFileLink(), new File(bucket, item.getFileLink()).isFile());
            for (String image : item.getImageLink().split(",")) {
                assertTrue(image, new File(bucket, image).isFile());
            }
        }
    }
}
