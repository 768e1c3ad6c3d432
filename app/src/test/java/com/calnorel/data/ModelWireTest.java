/*
 * Round-trips server data through SbJsonMapper and reads a v2 search through the custom
 * deserializer. The first test builds a folder and a two-card deck on the stub server and fetches
 * cards, the folder tree and the user through the v1 calls. Each of these is turned into JSON and
 * back, and fields are compared afterwards. The JSON is type-tagged: each value is wrapped in an
 * object keyed by its Java class name, which lets jsonToObject rebuild a list of CardDisplay from
 * List.class alone.
 */
package com.calnorel.data;

import com.calnorel.StubServerRule;
import com.calnorel.json.SbJsonMapper;
import com.calnorel.openapi.Classes;
import com.calnorel.openapi.Flashcards;
import com.calnorel.openapi.Users;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.DocumentDisplayDeserializer;
import com.sb.client.utils.CardUtils;
import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.SearchDocumentV2;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.user.UserContainer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModelWireTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    @Test
    public void cardsFolderTreeAndUserRoundTripInTheV1Format() throws Exception {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        int folder = rule.server.addFolder(token, "Biology", null);
        // The arguments after the parent folder come in front/back pairs, so this deck has two
        // cards and the second is Ribosome / Makes proteins, which index 1 below checks.
        int deck = rule.server.addDeck(token, "Cells", folder, "Nucleus", "Holds DNA", "Ribosome", "Makes proteins");

        List<CardDisplay> cards = Flashcards.findCardsSilently(token, Integer.toString(deck));
        String json = SbJsonMapper.objectToJson(cards, false);
        assertTrue(json.startsWith("{\"java.util.ArrayList\":[{\"com.sb.data.client.document.card.CardDisplay\":"));
        List<?> back = SbJsonMapper.jsonToObject(json, List.class);
        assertEquals(2, back.size());
        assertEquals("Ribosome", CardUtils.getFrontSide((CardDisplay) back.get(1)).getText());
        assertEquals("Makes proteins", CardUtils.getBackSide((CardDisplay) back.get(1)).getText());

        List<ContentNode> tree = Classes.getMyFolders(token);
        List<?> treeBack = SbJsonMapper.jsonToObject(SbJsonMapper.objectToJson(tree, false), List.class);
        boolean found = false;
        // Any node of the rebuilt list may hold the folder, so every node is checked rather than a
        // fixed index.
        for (Object node : treeBack) found |= "Biology".equals(((ContentNode) node).getName());
        assertTrue(found);

        UserContainer user = Users.getUser(token);
        UserContainer userBack = SbJsonMapper.jsonToObject(SbJsonMapper.objectToJson(user, false), UserContainer.class);
        assertEquals("Lee", userBack.getUser().getUser().getLastName());
    }

    @Test
    public void v2SearchResultReadThroughTheDocumentDisplayDeserializer() {
        String token = rule.signIn("bo@example.com", "secret2", "Bo", "Park");
        // Two decks are added so that the search has to filter: the query "photo" must match only
        // the Photosynthesis deck, which gives exactly one hit.
        rule.server.addDeck(token, "Photosynthesis", null, "Light", "Energy");
        rule.server.addDeck(token, "Algebra", null, "x", "y");
        Map<String, Object> query = new HashMap<>();
        query.put("text", "photo");
        query.put("limit", 10);
        query.put("offset", 0);
        // The client is built with DocumentDisplayDeserializer registered for DocumentDisplay, so
        // each result's data is read as a document whose name can be compared.
        ArrayList<SearchDocumentV2> found = ApiV2RestClient.getApiV2Client(DocumentDisplay.class, new DocumentDisplayDeserializer())
                .userDocumentsSearchPostRx(query).toBlocking().first();
        assertEquals(1, found.size());
        assertEquals("Photosynthesis", found.get(0).getData().getName());
    }
}
