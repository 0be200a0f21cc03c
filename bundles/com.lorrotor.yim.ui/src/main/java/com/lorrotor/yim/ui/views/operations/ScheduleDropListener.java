package com.lorrotor.yim.ui.views.operations;

import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.ui.actions.AddToSchedule;
import com.lorrotor.yim.ui.internal.util.DragAndDropParser;
import com.lorrotor.yim.ui.internal.util.ScheduleUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.update.core.IFeatureReference;

/**
 * DropListener for the schedule viewer.
 */
public final class ScheduleDropListener extends DropTargetAdapter {
        
    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.DropTargetListener#drop(org.eclipse.swt.dnd.DropTargetEvent)
     */
    public void drop(DropTargetEvent event) {
        Object data = event.data;
        // Only string payloads are handled; other transfer types are ignored. Trimming keeps
        // surrounding whitespace or line breaks out of the parser input.
        if (event.data instanceof String) {
            handleDroppedString(((String) data).trim());
        }
    }
    
    /**
     * Parses the given input string to find out if any scenarios or features should be
     * added. Afterwards the found objects are given to an AddToSchedule operation and
     * executed.
     * @param input The string to parse.
     */
    private void handleDroppedString(String input) {
        IFeatureReference[] featureRefs = DragAndDropParser.getFeatureRefs(input);
        IScenario[] scenarios = DragAndDropParser.getScenarios(input);
        List list = new ArrayList();
        for (int i = 0; i < featureRefs.length; i++) {
            list.add(featureRefs[i]);
        }
        // Scenarios are expanded into their feature references and appended after the directly
        // dropped ones. Duplicates between the two lists are not removed here.
        IFeatureReference[] refs = ScheduleUtil.collectFeatureRefs(scenarios);
        for (int i = 0; i < refs.length; i++) {
            list.add(refs[i]);
        }
        // A drop that yields no references starts no operation.
        if (list.size() > 0) {
            new AddToSchedule(list.toArray()).run();
        }
    }
    
}
