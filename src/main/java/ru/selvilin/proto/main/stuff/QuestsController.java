/*
 * Tracks quests by id against definitions read from questsData.json, keeping one set of opened ids
 * and one of closed ids. The static methods all go through the single instance set by the
 * constructor. takeQuest opens a quest and lists it in the quests window. allQuestsReadyToClose
 * checks the hero's items against each quest's target. completeQuest takes those items and moves
 * the id to the closed set. Each take and complete is announced through MessageNotifier and
 * EventLogger, so MessageNotifier.instance must exist before they run.
 */
package ru.selvilin.proto.main.stuff;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectSet;

import ru.selvilin.proto.entities.Hero;
import ru.selvilin.proto.main.wins.QuestsWin;
import ru.selvilin.proto.utils.EventLogger;

public class QuestsController extends Actor implements Disposable {

    /**
     * Set by the constructor and cleared by dispose; every static method dereferences it.
     */
    private static QuestsController instance;

    private enum QuestType {
        Items
    }

    private ObjectSet<String> openedQuests = new ObjectSet<String>();
    private ObjectSet<String> closedQuests = new ObjectSet<String>();

    private QuestsWin questsWin;

    /**
     * Root object whose children are named by quest id and carry title, desc, type and a target
     * node with an item type and an amount.
     */
    private JsonValue questsRoot;

    private static final String titleKey = "title",
                                descriptionKey = "desc",
                                targetKey = "target",
                                amountKey = "amount",
                                typeKey = "type";
    private static final String questGotNotification = "Получено задание: ",
                                questCompletedNotification = "Задание выполнено: ";

    public QuestsController(QuestsWin questsWin) {
        instance = this;
        this.questsWin = questsWin;
        questsRoot = new JsonReader().parse(Gdx.files.internal("questsData.json"));
    }

    /**
     * An id that is already open leaves the set unchanged, but addQuest is still called and the
     * notification shown again.
     */
    public static void takeQuest(String id) {
        instance.openedQuests.add(id);

        JsonValue quest = instance.questsRoot.get(id);
        String title = quest.getString(titleKey);
        instance.questsWin.addQuest(id , title, quest.getString(descriptionKey));

        // The prefix and title are buffered into one line before show displays it.
        MessageNotifier.instance.setMessage(questGotNotification).setMessage(title).show();

        EventLogger.LogGotQuest(title);
    }

    /**
     * Takes the items without checking them first; allQuestsReadyToClose runs the matching
     * hasItem test.
     */
    public static void completeQuest(String id) {
        JsonValue quest = instance.questsRoot.get(id);
        // valueOf throws IllegalArgumentException for a type name that is not in QuestType.
        QuestType type = QuestType.valueOf(quest.getString(typeKey));

        switch (type) {
            case Items:
                JsonValue condition = quest.get(targetKey);
                ItemsCatalog.ItemType targetItemType = ItemsCatalog.ItemType.valueOf(condition.getString(typeKey));
                // The amount defaults to 1 when the target omits it.
                int amount = condition.getInt(amountKey, 1);
                Hero.decreaseAnyItem(targetItemType, amount);
                break;

            default: throw new RuntimeException("unknowned quest type: "+type);
        }

        // The id leaves the opened set and joins the closed one, so hasAnyQuest counts it both
        // before and after completion.
        instance.openedQuests.remove(id);

        instance.questsWin.removeQuest(id);
        instance.closedQuests.add(id);

        String title = quest.getString(titleKey);
        MessageNotifier.instance.setMessage(questCompletedNotification).setMessage(title).show();

        EventLogger.LogCloseQuest(title);
    }

    // this checks ALL quest lists
    public static boolean hasAnyQuest(String[] ids) {
        for (String questID : ids) {
            if (instance.openedQuests.contains(questID))
                return true;

            if (instance.closedQuests.contains(questID))
                return true;
        }

        return false;
    }

    public static boolean hasAllQuestsOpened(String[] ids) {
        for (String questID : ids) {
            if (!instance.openedQuests.contains(questID))
                return false;
        }

        return true;
    }

    public static boolean hasAllQuestsClosed(String[] ids) {
        for (String questID : ids) {
            if (!instance.closedQuests.contains(questID))
                return false;
        }

        return true;
    }

    // checks the conditions for closing quests
    public static boolean allQuestsReadyToClose(String[] ids) {
        // Stops at the first quest whose target items the hero lacks. An id missing from the JSON
        // makes get return null, and the following getString call then throws
        // NullPointerException.
        for (String questID : ids) {
            JsonValue quest = instance.questsRoot.get(questID);
            QuestType type = QuestType.valueOf(quest.getString(typeKey));

            switch (type) {
                case Items:
                    JsonValue condition = quest.get(targetKey);
                    ItemsCatalog.ItemType targetItemType = ItemsCatalog.ItemType.valueOf(condition.getString(typeKey));
                    int amount = condition.getInt(amountKey, 1);
                    if (!Hero.hasItem(targetItemType, amount))
                        return false;
                    break;

                default: throw new RuntimeException("unknowned quest type: "+type);
            }
        }

        return true;
    }

    @Override
    public void dispose() {
        instance = null;
    }
}
