/*
 * Builds a perspective's initial layout with the editor area hidden: four folders placed around
 * the editor area hold seven views. The same seven views are then added as Show View shortcuts,
 * and the workbench's default perspective is added as a perspective shortcut. Each view ID is the
 * fully qualified name of its view class, found by reflection on first use. That class is kept in
 * one of the static cache fields that createInitialLayout and addViewShortcuts share, so whichever
 * method runs first fills the cache for the other and for later layouts.
 */
package com.lorrotor.yim.ui.perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Defines the yim perspective
 * 
 */
public class YIMPerspective implements IPerspectiveFactory {

    /**
     * {@inheritDoc}
     */
    public void createInitialLayout(final IPageLayout layout) {
        // The hidden editor area is still the reference part that every createFolder call below
        // positions its folder against.
        layout.setEditorAreaVisible(false);

        //--- left folder, stacked ---
        final IFolderLayout left = layout.createFolder("left", IPageLayout.LEFT, 0.3f, IPageLayout.ID_EDITOR_AREA);
        // The left folder takes 0.3 of the width beside the editor area, and its views stack as
        // tabs in this order: medium explorer, scenario, inspector.
        Class mediumExplorerClass = mediumExplorerClassCache;
        if (mediumExplorerClass == null) {
            try {
                mediumExplorerClass = Class.forName("com.lorrotor.yim.ui.views.medium.MediumExplorer");
            } catch (ClassNotFoundException e) {
                // Nothing here catches this Error, so one missing view class aborts the whole
                // layout.
                throw new NoClassDefFoundError(e.getMessage());
            }
            mediumExplorerClassCache = mediumExplorerClass;
        }
        left.addView(mediumExplorerClass.getName());
        Class scenarioViewClass = scenarioViewClassCache;
        if (scenarioViewClass == null) {
            try {
                scenarioViewClass = Class.forName("com.lorrotor.yim.ui.views.scenario.ScenarioView");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            scenarioViewClassCache = scenarioViewClass;
        }
        left.addView(scenarioViewClass.getName());
        // This is the same class the inspector welcome entry resolves, but it is cached in this
        // class's own field, so each class does its own first lookup.
        Class inspectorViewClass = inspectorViewClassCache;
        if (inspectorViewClass == null) {
            try {
                inspectorViewClass = Class.forName("com.lorrotor.yim.ui.views.inspector.InspectorView");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            inspectorViewClassCache = inspectorViewClass;
        }
        left.addView(inspectorViewClass.getName());

        //--- bottom right folder ---
        final IFolderLayout bottomRight = layout.createFolder("bottomRight", IPageLayout.BOTTOM, 0.5f, IPageLayout.ID_EDITOR_AREA);
        // This split is made after the left folder, so it divides only the space still held by the
        // editor area. At 0.5 the info view gets the lower half of that space.
        Class infoViewClass = infoViewClassCache;
        if (infoViewClass == null) {
            try {
                infoViewClass = Class.forName("com.lorrotor.yim.ui.views.InfoView");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            infoViewClassCache = infoViewClass;
        }
        bottomRight.addView(infoViewClass.getName());

        //--- top right folder ---
        final IFolderLayout topRight = layout.createFolder("topRight", IPageLayout.RIGHT, 0.65f, IPageLayout.ID_EDITOR_AREA);
        // RIGHT at 0.65 leaves the editor area 65% of the upper part's width and gives the welcome
        // view 35%. For example, in a 1000-pixel-wide window the left folder takes 300, and of the
        // remaining 700 the welcome view gets 245.
        Class welcomeViewClass = welcomeViewClassCache;
        if (welcomeViewClass == null) {
            try {
                welcomeViewClass = Class.forName("com.lorrotor.yim.ui.internal.views.WelcomeView");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            welcomeViewClassCache = welcomeViewClass;
        }
        topRight.addView(welcomeViewClass.getName());

        //--- middle top folder ---
        final IFolderLayout middleTop = layout.createFolder("middleTop", IPageLayout.TOP, 0.5f, IPageLayout.ID_EDITOR_AREA);
        // TOP at 0.5 gives this folder the upper half of what the editor area still holds after
        // the right split, so its height is a quarter of the height right of the left folder.
        Class scheduleViewClass = scheduleViewClassCache;
        if (scheduleViewClass == null) {
            try {
                scheduleViewClass = Class.forName("com.lorrotor.yim.ui.views.operations.ScheduleView");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            scheduleViewClassCache = scheduleViewClass;
        }
        middleTop.addView(scheduleViewClass.getName());
        // The search view stacks as a tab behind the schedule view in the same folder.
        Class searchViewClass = searchViewClassCache;
        if (searchViewClass == null) {
            try {
                searchViewClass = Class.forName("com.lorrotor.yim.ui.views.search.SearchView");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            searchViewClassCache = searchViewClass;
        }
        middleTop.addView(searchViewClass.getName());

        // The shortcuts are added after the folders and reuse the class caches that the folder
        // setup has just filled.
        addViewShortcuts(layout);

        addPerspectiveShortcuts(layout);
    }

    /**
     * Adds the view shortcuts.
     * 
     * @param layout
     *            the page layout
     */
    private void addViewShortcuts(final IPageLayout layout) {
        // All seven views are registered as shortcuts through the same cache fields. When
        // createInitialLayout calls this method every field is already set, so no lookup runs
        // again here.
        Class mediumExplorerClass = mediumExplorerClassCache;
        if (mediumExplorerClass == null) {
            try {
                mediumExplorerClass = Class.forName("com.lorrotor.yim.ui.views.medium.MediumExplorer");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            mediumExplorerClassCache = mediumExplorerClass;
        }
        layout.addShowViewShortcut(mediumExplorerClass.getName());
        Class scenarioViewClass = scenarioViewClassCache;
        if (scenarioViewClass == null) {
            try {
                scenarioViewClass = Class.forName("com.lorrotor.yim.ui.views.scenario.ScenarioView");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            scenarioViewClassCache = scenarioViewClass;
        }
        layout.addShowViewShortcut(scenarioViewClass.getName());
        Class inspectorViewClass = inspectorViewClassCache;
        if (inspectorViewClass == null) {
            try {
                inspectorViewClass = Class.forName("com.lorrotor.yim.ui.views.inspector.InspectorView");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            inspectorViewClassCache = inspectorViewClass;
        }
        layout.addShowViewShortcut(inspectorViewClass.getName());
        Class scheduleViewClass = scheduleViewClassCache;
        if (scheduleViewClass == null) {
            try {
                scheduleViewClass = Class.forName("com.lorrotor.yim.ui.views.operations.ScheduleView");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            scheduleViewClassCache = scheduleViewClass;
        }
        layout.addShowViewShortcut(scheduleViewClass.getName());
        Class searchViewClass = searchViewClassCache;
        if (searchViewClass == null) {
            try {
                searchViewClass = Class.forName("com.lorrotor.yim.ui.views.search.SearchView");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            searchViewClassCache = searchViewClass;
        }
        layout.addShowViewShortcut(searchViewClass.getName());
        Class infoViewClass = infoViewClassCache;
        if (infoViewClass == null) {
            try {
                infoViewClass = Class.forName("com.lorrotor.yim.ui.views.InfoView");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            infoViewClassCache = infoViewClass;
        }
        layout.addShowViewShortcut(infoViewClass.getName());
        Class welcomeViewClass = welcomeViewClassCache;
        if (welcomeViewClass == null) {
            try {
                welcomeViewClass = Class.forName("com.lorrotor.yim.ui.internal.views.WelcomeView");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            welcomeViewClassCache = welcomeViewClass;
        }
        layout.addShowViewShortcut(welcomeViewClass.getName());
    }

    /**
     * Each field holds a view class after its first lookup. Because the fields are static, they
     * outlive the factory instance and serve every later layout built by this class.
     */
    static Class mediumExplorerClassCache;

    static Class scenarioViewClassCache;

    static Class inspectorViewClassCache;

    static Class infoViewClassCache;

    static Class welcomeViewClassCache;

    static Class scheduleViewClassCache;

    static Class searchViewClassCache;

    /**
     * Adds the perspective shortcuts.
     * 
     * @param layout
     *            the page layout
     */
    private void addPerspectiveShortcuts(final IPageLayout layout) {
        // The shortcut targets whichever perspective ID the registry reports as default at the
        // time the layout is built, which can be this perspective itself.
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final IPerspectiveRegistry perspectiveRegistry = workbench.getPerspectiveRegistry();
        layout.addPerspectiveShortcut(perspectiveRegistry.getDefaultPerspective());
    }

}
