/*
 * Sets up the shared services when the process starts: the service locator gets the application
 * context, each service interface is mapped to the class that getService builds for it, and
 * MediaLogic is installed. The mappings must be in place before any screen calls getService for
 * these interfaces, because an unmapped interface has no public constructor and getService would
 * then throw IllegalStateException.
 */
package app.pixel.core;

import android.app.Application;

import app.pixel.core.manager.ServiceHub;
import app.pixel.core.manager.level.LevelManager;
import app.pixel.core.manager.level.LevelManagerImpl;
import app.pixel.core.manager.mywork.MyWorkManager;
import app.pixel.core.manager.mywork.MyWorkManagerImpl;
import app.pixel.core.service.DropManager;
import app.pixel.core.service.ToolSettings;
import app.pixel.core.service.ad.AdService;
import app.pixel.core.service.ad.AdServiceImpl;
import app.pixel.core.service.exp.ExpService;
import app.pixel.core.service.exp.ExpServiceImpl;
import app.pixel.core.service.task.PicService;
import app.pixel.core.service.task.PicServiceImpl;
import app.pixel.core.service.tool.ToolService;
import app.pixel.core.service.treasure.TreasureService;
import app.pixel.core.service.treasure.TreasureServiceImpl;

import com.project.cmpixel.core.tool.IToolMgr;

import framework.logic.impl.main.MediaLogic;

/**
 * Hands ServiceHub the application context, registers the implementation of each service
 * interface that is fetched as a shared instance, and has MediaLogic track the open pages.
 */
public class PixelApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, because init also drops any cached service instances and
        // PicRepository.getInstance opens its files through the context stored here.
        ServiceHub.init(this);
        ServiceHub hub = ServiceHub.getInstance();
        hub.register(MyWorkManager.class, MyWorkManagerImpl.class);
        hub.register(LevelManager.class, LevelManagerImpl.class);
        hub.register(PicService.class, PicServiceImpl.class);
        hub.register(TreasureService.class, TreasureServiceImpl.class);
        hub.register(ExpService.class, ExpServiceImpl.class);
        hub.register(AdService.class, AdServiceImpl.class);
        hub.register(IToolMgr.class, ToolService.class);
        hub.register(DropManager.class, ToolSettings.class);
        // Tracks the open pages, so that leaving the app can close them all.
        MediaLogic.install(this);
    }
}
