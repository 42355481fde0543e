/*
 * Demo activity that lays out a panel of buttons and turns each click into one call on one of two
 * singletons: SampleEngine for the engine side and RomServiceManager for the rom side. Both
 * singletons receive this activity as their context during onCreate, before any button can be
 * pressed. Every engine button passes 1 as its first argument, so all of them act on the same
 * engine target. A single message listener instance is created once and shared by the add and
 * remove buttons, so removal can match what was added. No results are shown on screen; feedback
 * arrives only through the listener's log output.
 */
package com.galtator.exsocket.sample;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.galtator.exsocket.EngineData;
import com.galtator.exsocket.engine.EngineClient;
import com.galtator.exsocket.engine.ExEngineService;
import com.galtator.exsocket.rom.RomServiceManager;
import com.galtator.exsocket.sample.engine.SampleEngine;
import com.galtator.exsocket.sample.rom.SampleRomService;
import com.galtator.exsocket.utils.Logger;
import com.galtator.sdk.R;

import java.util.List;

/**
 * 宿主和引擎的使用case，模拟case panel演示的入口类.
 */
public class ExMain extends Activity {

    public static final String ROM_TAG = "EXVMOSROM";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ex_main);
        // The context must be set before the click listeners below can fire, because the connect
        // and command calls run on this same singleton and rely on it having a context.
        SampleEngine.getInstance().setContext(this);

        //binding the event processing service
        findViewById(R.id.btn_connect_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the class object, not an instance, so the engine client decides how and
                // when the service is bound.
                SampleEngine.getInstance().connectExchangeService(ExEngineService.class);
            }
        });

        //release event handling service
        findViewById(R.id.btn_release_session).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Release and cancel below take the same target value 1 used by every other engine
                // button, so they act on whatever the start button began.
                SampleEngine.getInstance().releaseEngineSession(1);
            }
        });

        findViewById(R.id.btn_cancel_session).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SampleEngine.getInstance().cancelEngineSession(1);
            }
        });


        findViewById(R.id.btn_generate_uuid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three arguments are passed exactly as written; their meaning is defined by
                // the engine client.
                SampleEngine.getInstance().generateEngineUuid(1
                        , 1, -1);
            }
        });


        //add the result of the incoming listen
        final EngineClient.EngineMessageListener OnEngineMessageListener = new EngineClient.EngineMessageListener() {
            @Override
            public void onMessage(EngineData engineData) {

            }

            @Override
            public void onMessageCapture(int reqId, int state, int what, List msgList) {
                // Logging the current thread name shows which thread the engine uses to deliver
                // captured results, which matters if the listener is ever changed to touch views.
                Logger.debug("exvmoseng", "OnEngineMessageListener captures the result----exmain-------." + Thread.currentThread().getName());
            }
        };


        //addOnEngineMessageListener
        findViewById(R.id.btn_add_listener).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing this button more than once passes the same listener again; how
                // duplicates are handled is up to the engine client.
                SampleEngine.getInstance().addOnEngineMessageListener(1, OnEngineMessageListener);
            }
        });

        //removeOnEngineMessageListener
        findViewById(R.id.btn_remove_listener).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal works only because this is the identical object passed to
                // addOnEngineMessageListener above; a new listener instance here would not match.
                SampleEngine.getInstance().removeOnEngineMessageListener(1, OnEngineMessageListener);
            }

        });


        //startEngine
        findViewById(R.id.btn_start_engine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the start request for target 1; the query, state and command buttons below
                // all address this same target.
                SampleEngine.getInstance().startEngine(1);
            }
        });

        //queryEngine with the string arguments
        findViewById(R.id.btn_query_engine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path and the trailing -1 are fixed demo arguments, and null is passed for
                // the optional argument in between.
                SampleEngine.getInstance().queryEngineWithArgs(1,
                        "/data/local/tmp/yyb.apk",
                        null, -1);
            }
        });


        //change engine state
        findViewById(R.id.btn_engine_state_100).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three state buttons differ only in the value they pass: 100 here, 200 and
                // 300 in the next two.
                SampleEngine.getInstance().setEngineInt(1,
                        100);
            }
        });


        //change engine state
        findViewById(R.id.btn_engine_state_200).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SampleEngine.getInstance().setEngineInt(1,
                        200);
            }
        });

        //change engine state
        findViewById(R.id.btn_engine_state_300).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SampleEngine.getInstance().setEngineInt(1,
                        300);
            }
        });

        //sendStringCommand
        findViewById(R.id.btn_send_string_command).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the literal string unchanged; the engine client defines how it is
                // interpreted.
                SampleEngine.getInstance().sendStringCommand(1,
                        "chane");
            }
        });

        //sendTypedCommand with the string
        findViewById(R.id.btn_send_typed_command).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 1 as the command type, a key=value string as the payload and 0 as the
                // last argument.
                SampleEngine.getInstance().sendTypedCommand(1, 1
                        ,"pertistent.system.ex=true"
                        , 0);
            }
        });

        //sendEngineRequest
        findViewById(R.id.btn_send_engine_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SampleEngine.getInstance().sendEngineRequest(1,"file_path");
            }
        });

        //sendStringIntCommand with the package name
        findViewById(R.id.btn_send_string_int_command).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a package name with -1 as its int argument, following the same
                // fixed-value pattern as the other demo calls.
                SampleEngine.getInstance().sendStringIntCommand(1,"com.galtator.teset",-1);
            }
        });

        // Set after the engine buttons are wired but still inside onCreate, so the rom manager has
        // its context before any rom button can be clicked.
        RomServiceManager.getInstance().setContext(this);


        //startService
        findViewById(R.id.btn_start_rom_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the rom service by class object; the next-request, path, file, stop and
                // reset buttons go through the same manager singleton afterwards.
                RomServiceManager.getInstance().startService(SampleRomService.class);
            }
        });

        //sendRequest
        findViewById(R.id.btn_rom_next_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RomServiceManager.getInstance().nextRequest();
            }
        });


        //sendPath
        findViewById(R.id.btn_rom_send_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the fixed string "start" as the path argument.
                RomServiceManager.getInstance().sendPath("start");
            }
        });

        //stopRomService
        findViewById(R.id.btn_stop_rom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RomServiceManager.getInstance().stopRom();
            }
        });

        //requestFile
        findViewById(R.id.btn_rom_request_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RomServiceManager.getInstance().requestFile();
            }
        });


        //resetRom
        findViewById(R.id.btn_reset_rom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RomServiceManager.getInstance().resetRom();
            }
        });

    }
}
