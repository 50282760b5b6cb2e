/*
 * Runs branching dialogues from dialogData.json, where each node id maps to an answer text,
 * optional follow-up ids under "next", and optional quest, condition and action entries.
 * startDialog shows a node's answer and offers only the follow-ups that pass isQuestionValid. When
 * the player clicks one, the window calls onQuestionClicked, which takes or completes quests, runs
 * the node's actions, and then either continues from that node or closes the window. The static
 * entry points all go through the instance that the constructor sets and dispose clears.
 */
package ru.selvilin.proto.main.stuff;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import ru.selvilin.proto.ZimGame;
import ru.selvilin.proto.entities.Hero;
import ru.selvilin.proto.entities.inventory.Item;
import ru.selvilin.proto.main.MainGame;
import ru.selvilin.proto.main.terrain.TerrainData;
import ru.selvilin.proto.main.terrain.generation.TerrainFabric;
import ru.selvilin.proto.main.wins.DialogWin;
import ru.selvilin.proto.utils.EventLogger;
import ru.selvilin.proto.utils.ZimUtils;

public class DialogController extends Actor implements Disposable, DialogWin.DialogDelegate, ZimUtils.OnStartable {
    private static DialogController instance;

    private DialogWin dialogWin;
    private JsonValue dialogsRoot;

    private static final String nextKey = "next";
    private static final String questionKey = "question";
    private static final String answerKey = "answer";
    private static final String questsKey = "quests";
    private static final String takeKey = "take";
    private static final String completeKey = "complete";
    private static final String actionsKey = "actions";
    private static final String actionKey = "action";
    private static final String conditionsKey = "conditions";

    private static final String hasntQuestCondition = "hasnt_quest";
    private static final String hasClosedQuestCondition = "has_quest_closed";
    private static final String hasItemCondition = "has_item";

    private static final String gotNewItemsNotification = "Получены новые предметы";
    private static final String lostItemsNotification = "Потеряны предметы";

    public DialogController(DialogWin dialogWin) {
        instance = this;

        this.dialogWin = dialogWin;
        // Registers as the window's delegate so question clicks come back to onQuestionClicked.
        dialogWin.delegate = this;

        // Parsed once here; later lookups by id assume the id exists, since JsonValue.get returns
        // null for a missing name and the result is used directly.
        dialogsRoot = new JsonReader().parse(Gdx.files.internal("dialogData.json"));
    }

    @Override
    public void onStart() {
        // Waits until Knowledge has loaded saved data, because the greeting depends on it; it is
        // shown only while the player lacks the Control knowledge.
        if (!Knowledge.isReady()) {
            ZimGame.startLater(this);
        } else {
            if (!Knowledge.has(Knowledge.KnowledgeType.Control))
                startDialog("greetings");
        }
    }

    public static void startDialog(String id) {
        startDialog(id, true);
    }

    /**
     * External calls pass firstLine true and are ignored while the window is open; continuing from
     * a clicked question passes false so it updates the open window.
     */
    private static void startDialog(String id, boolean firstLine) {
        if (instance.dialogWin.isVisible() && firstLine)
            return;

        JsonValue node = instance.dialogsRoot.get(id);
        JsonValue questionsNode = node.get(nextKey);

        if (questionsNode != null) {
            String[] questions = questionsNode.asStringArray();

            for (String question : questions) {
                if (instance.isQuestionValid(question)) {
                    // The button shows the follow-up node's "question" text, while its id is what
                    // the window hands back on click.
                    String questionText = instance.dialogsRoot.get(question).getString(questionKey);
                    instance.dialogWin.addQuestion(questionText, question);
                }
            }
        }

        String answer = node.getString(answerKey);
        instance.dialogWin.showNewMessage(answer);
        EventLogger.LogDialogAnswer(answer);
    }

    /**
     * A follow-up is hidden when it would take a quest the hero already has, when it completes
     * quests that are not all open and ready to close, when any hasnt_quest quest is held, when
     * any has_quest_closed quest is not closed, or when any has_item type is missing. A node with
     * none of these entries is always valid.
     */
    private boolean isQuestionValid(String question) {
        JsonValue dialogNode = instance.dialogsRoot.get(question);

        JsonValue quests = dialogNode.get(questsKey);

        if (quests != null) {
            JsonValue takeQuests = quests.get(takeKey);

            if (takeQuests != null) {
                if (QuestsController.hasAnyQuest(takeQuests.asStringArray())) {
                    return false;
                }
            }

            JsonValue completeQuests = quests.get(completeKey);

            if (completeQuests != null) {
                String[] completeIDs = completeQuests.asStringArray();
                if (!QuestsController.hasAllQuestsOpened(completeIDs)) {
                    return false;
                }
                if (!QuestsController.allQuestsReadyToClose(completeIDs)) {
                    return false;
                }
            }
        }

        JsonValue conditions = dialogNode.get(conditionsKey);
        if (conditions != null) {
            if (conditions.has(hasntQuestCondition)) {
                String[] questIds = conditions.get(hasntQuestCondition).asStringArray();
                if (QuestsController.hasAnyQuest(questIds)) {
                    return false;
                }
            }

            if (conditions.has(hasClosedQuestCondition)) {
                String[] questIds = conditions.get(hasClosedQuestCondition).asStringArray();
                if (!QuestsController.hasAllQuestsClosed(questIds)) {
                    return false;
                }
            }

            if (conditions.has(hasItemCondition)) {
                String[] itemTypes = conditions.get(hasItemCondition).asStringArray();
                for (String itemType : itemTypes) {
                    // valueOf throws if the JSON names a type that ItemType does not define.
                    ItemsCatalog.ItemType type = ItemsCatalog.ItemType.valueOf(itemType);
                    if (!Hero.hasItem(type, 1)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public void onQuestionClicked(String id) {
        JsonValue dialogNode = instance.dialogsRoot.get(id);

        EventLogger.LogDialogQuestion(instance.dialogsRoot.get(id).getString(questionKey));

        JsonValue questsNode = dialogNode.get(questsKey);

        // Quests are taken before others are completed, and both happen before actions run and
        // before the next answer is shown.
        if (questsNode != null) {
            JsonValue quests = questsNode.get(takeKey);
            if (quests != null) {
                for (String questID : quests.asStringArray()) {
                    QuestsController.takeQuest(questID);
                }
            }

            quests = questsNode.get(completeKey);
            if (quests != null) {
                for (String questID : quests.asStringArray()) {
                    QuestsController.completeQuest(questID);
                }
            }
        }

        JsonValue actionsNode = dialogNode.get(actionsKey);

        if (actionsNode != null) {
            for (JsonValue action : actionsNode) {
                performAction(action);
            }
        }

        // A node with an answer continues the dialogue from that node; a node without one ends the
        // conversation.
        if (dialogNode.has(answerKey)) {
            startDialog(id, false);
        } else {
            instance.dialogWin.winClose();
        }
    }

    /**
     * Dispatches on the "action" string; give_item and take_item read parallel "type" and optional
     * "amount" arrays.
     */
    private void performAction(JsonValue action) {
        String actionName = action.getString(actionKey);
        switch (actionName) {
            case "teleport":
                TerrainFabric.LevelType level = TerrainFabric.LevelType.valueOf(action.getString("level"));
                ((MainGame) Gdx.app.getApplicationListener()).requestLoadLevel(new TerrainData.LevelParams(level));
                break;
            case "give_item":
                String[] giveTypes = action.get("type").asStringArray();
                String giveAmountKey = "amount";
                int[] giveAmounts = null;
                if (action.has(giveAmountKey))
                    giveAmounts = action.get(giveAmountKey).asIntArray();

                for (int i = 0; i < giveTypes.length; i++) {
                    ItemsCatalog.ItemType itemType = ItemsCatalog.ItemType.valueOf(giveTypes[i]);

                    // Without an amount array each type counts once; types [Eye, Berries] with
                    // amounts [2, 5] give 2 Eyes and 5 Berries.
                    int amount = giveAmounts == null ? 1 : giveAmounts[i];
                    Item item = Item.obtain(itemType, amount);

                    Hero.addItem(item);
                }

                // One notification is shown after all items are added, not one per item.
                MessageNotifier.instance.setMessage(gotNewItemsNotification).show();
                break;
            case "take_item":
                String[] takeTypes = action.get("type").asStringArray();
                String takeAmountKey = "amount";
                int[] takeAmounts = null;
                if (action.has(takeAmountKey))
                    takeAmounts = action.get(takeAmountKey).asIntArray();

                for (int i = 0; i < takeTypes.length; i++) {
                    ItemsCatalog.ItemType itemType = ItemsCatalog.ItemType.valueOf(takeTypes[i]);
                    // Amounts default to 1 each, as with give_item.
                    int amount = takeAmounts == null ? 1 : takeAmounts[i];
                    Hero.decreaseAnyItem(itemType, amount);
                }

                MessageNotifier.instance.setMessage(lostItemsNotification).show();
                break;
            case "got_knowledge":
                // This action always grants Control, whatever else the node holds.
                Knowledge.got(Knowledge.KnowledgeType.Control);
                break;
            default:
                // Unknown action names stop with an exception instead of being skipped.
                throw new RuntimeException("undefined action named: " + actionName);
        }
    }

    @Override
    public void dispose() {
        instance = null;
    }
}
