package com.jalverex.android.tapeplayer;

import android.graphics.Canvas;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MainActivity extends AppCompatActivity {

    /**
     * Контакт с экраном.
     */
    static class Contact {
        float x, y;     // координаты
        int index;      // за какой по счету он установлен
        int id;         // системный идентификатор касания
        int state;      // состояние

        // константы состояний
        static final int CLOSED = 0;
        /**
         * CLOSED marks a touch going down and is the only state that can claim a sensor; OPENED
         * marks it lifting and frees one.
         */
        static final int OPENED = 1;

        /**
         * Leaves index and id at 0, so when such a contact is released it matches every index-0
         * branch in the handlers and frees whatever sensor is held.
         */
        public Contact(float x, float y, int state) {
            this.x = x;
            this.y = y;
            this.state = state;
        }

        public Contact(float x, float y, int index, int id, int state) {
            this.x = x;
            this.y = y;
            this.index = index;
            this.id = id;
            this.state = state;
        }

    }

    class MainSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
        // Фабрика экземпляров
        Factory factory;

        Vibrator vibrator;

        /**
         * Базовая игра с флагами записи, проигрывания и отрисовки.
         */
        class Game {
            /**
             * Each flag gates one step. playback() clears its own flag after drawing, so one
             * enablePlayback() call draws at most one frame.
             */
            boolean record, play;      // флаги выполнения соответствующих шагов
            boolean playback;

            void enableRecord() {
                record = true;
            }

            void enablePlay() {
                play = true;
            }

            void enablePlayback() {
                playback = true;
            }

            void record() {}
            void play() {}
            void playback() {}

            void load() {}
        }

        /**
         * Each sensor keeps a held flag plus the id of the touch that claimed it. A second finger
         * cannot re-trigger a sensor that is already held, and only the same id or an index-0
         * release frees it.
         */
        class TapePlayerGame extends Game {

            ComplexForm[] controllerSensorsPetalForms;


            boolean terminateSensorContact;
            int terminateSensorContactId;
            int[] terminateSensorCs;
            int terminateSensorSize;

            boolean pauseSensorContact, pauseSensorLocked;
            int pauseSensorContactId;
            int[] pauseSensorCs;
            int pauseSensorWidth, pauseSensorHeight;

            boolean vibroSensorContact;
            int vibroSensorContactId;
            int[] vibroSensorCs;
            int vibroSensorSize;

            int[] controlSensorCs;
            boolean controlSensorContact;
            int controlSensorContactId;
            int controlSensorSize;

            boolean controllerRecordSensorContact;
            int controllerRecordSensorContactId;
            int[] controllerRecordSensorCs;
            int controllerRecordSensorWidth, controllerRecordSensorHeight;

            boolean speedSwitchSensorsContacts[];
            int speedSwitchSensorsContactsIds[];
            int speedSwitchSensorsSize;
            int speedSwitchSensorsCs[][];

            boolean controllerSwitchSensorsContacts[];
            int controllerSwitchSensorsContactsIds[];

            boolean anchorSwitchSensorContact;
            int anchorSwitchSensorContactId;
            int anchorSwitchSensorCs[];
            int anchorSwitchSensorSize;


            SurfaceHolder surfaceHolder;

            Vibrator vibrator;
            int vibroTime;

            MainActivity mainActivity;

            // переменные игры
            Factory factory;

            Tape gameModeTape;
            Tape gameDirectActorTape;
            int[] controlSounds;

            boolean gameRecordAvailable;


            int  gameMode, gameNextMode;
            int gameActorLength;
            int[] gameModeChanger;


            int gameActorController;

            boolean gamePointsVisible;
            int gamePoints;
            int gamePointsAmount;
            int gamePointsVisibleCounter;

            Tape gamePointsMaskTape;


            // текущий канал
            int channel;
            int previousChannel;

            boolean menuPlay, gamePlay, introPlay;

            // включены ли сигналы (звук и вибрация)
            boolean signals;

            // индекс скорости (периода воспроизведения)
            int speed;
            boolean vibro;

            int[] periods;

            int side;   // сторона управления: 2 или 3
            int score;
            int highScore;

            int backgroundColor;

            // масштаб и смещение отрисовки
            float scale;
            float scaleOffsetX, scaleOffsetY;


            // аудио настройки
            int optionSound, optionSpeedUpSound, exitSound;


            // время начала и конца последнего шага воспроизведения
            long playStartTime, playEndTime;


            /**
             * Отрисовывает текущий канал на экране.
             */
            @Override
            void playback() {
                // The flag is cleared even when no canvas was obtained, so that frame is skipped,
                // not retried.
                if (playback) {
                    synchronized (surfaceHolder) {
                        Canvas canvas = surfaceHolder.lockCanvas();
                        // Nothing is drawn while lockCanvas() returns null or the surface is still
                        // being created.
                        if ((canvas != null) & !surfaceHolder.isCreating()) {
                            // Must be read before previousChannel is updated; after that update
                            // the two are always equal.
                            boolean reCreate = (channel != previousChannel);
                            previousChannel = channel;

                            // The scale is computed from this canvas. Pictures are reloaded only
                            // when it changed, and only after setScale, so they use the new value.
                            boolean reScale = scaleFormat(canvas);
                            factory.setCanvas(canvas);
                            factory.setOffset(scaleOffsetX, scaleOffsetY);

                            if (reScale) {
                                factory.setScale(scale);

                                // перезагружаем графику под новый масштаб
                                loadPicts();
                            }

                            // закрашиваем фон
                            canvas.drawColor(backgroundColor);

                            // при смене канала формы создаются заново
                            switch (channel) {
                                case 0:
                                    if (reCreate) initIntroForms();

                                    introPlayback(canvas);
                                    break;

                                case 1:
                                    if (reCreate) initMenuForms();

                                    menuPlayback(canvas);
                                    break;

                                case 2:
                                    if (reCreate) initGameForms();

                                    gamePlayback(canvas);
                                    break;
                            }

                            try {
                                // A failed post is ignored so drawing carries on; playback is
                                // still cleared below.
                                surfaceHolder.unlockCanvasAndPost(canvas);
                            } catch (IllegalArgumentException iae) {
                                // NOP

                            }

                        }
                    }


                    // снимаем флаг воспроизведения
                    playback = false;
                }
            }

            /**
             * Выполняет шаг текущего канала, если истек период скорости; повторяет, пока канал меняется.
             */
            @Override
            void play() {

                // A step runs at most once per periods[speed] ms. Example: with period 100 and
                // last start 1000, nothing happens at 1099 and a step runs at 1100.
                if (play && (System.currentTimeMillis() - playStartTime >= periods[speed])) {
                    // реальное начало воспроизведения
                    playStartTime = System.currentTimeMillis();

                    // A step may switch the channel. The new channel then runs its step in the
                    // same tick instead of waiting a full period. The loop ends only after a step
                    // that leaves the channel unchanged.
                    int prevChannel;
                    do {
                        prevChannel = channel;
                        playChannel();
                    } while (prevChannel != channel);

                    playEndTime = System.currentTimeMillis();
                }
            }

            // выполняет шаг текущего канала
            void playChannel() {
                switch (channel) {
                    case 0:
                        introPlay();
                        break;

                    case 1:
                        menuPlay();
                        break;

                    case 2:
                        gamePlay();
                        break;
                }
            }

            /**
             * Обрабатывает касание в игровом канале.
             */
            void gameRecord(Contact contact) {
                // Each block below returns once it consumes the contact. A release matched only by
                // index 0 does not return and falls through to the later sensors.
                float cx = contact.x;
                float cy = contact.y;
                boolean closing = (contact.state == Contact.CLOSED);
                boolean opening = (contact.state == Contact.OPENED);

                int contactId = contact.id;
                int contactIndex = contact.index;

                // сенсор управления
                if (closing && !controlSensorContact) {

                    // Only a free sensor is tested, so a touch landing while another finger holds
                    // it is passed on to the sensors below.
                    controlSensorContact = factory.checkArea(cx, cy, controlSensorCs[0], controlSensorCs[1], controlSensorSize);

                    if (controlSensorContact) {
                        if (signals) {
                            // вибросигнал
                            vibrator.vibrate(vibroTime);

                            // проигрываем обратную связь
                            playSound(controlSounds[gameNextMode]);
                        }

                        controlSensorContactId = contactId;
                        return;
                    }


                } else if (opening && contactIndex == 0 && controlSensorContact) {
                    // An index-0 release frees the sensor without checking the id and, unlike the
                    // id match below, does not return.
                    controlSensorContact = false;

                    // передаем код
                    gameModeTape.putLast(gameNextMode);

                    // переключить следующий игровой режим
                    if (gameNextMode == 3) {
                        // From mode 3 the game goes on only if points are pending or banking them
                        // would beat the high score. Example: with highScore 10 and score 8,
                        // amount 0 gives mode 5 (end) and amount 3 gives gameModeChanger[3].
                        boolean fixedPointsExist = gamePointsAmount > 0;
                        boolean pointsMore = highScore < (score + gamePointsAmount);
                        if (fixedPointsExist || pointsMore) {
                            gameNextMode = gameModeChanger[gameNextMode];
                        } else {
                            // засчитывать нечего - конец игры
                            gameNextMode = 5;
                        }
                    } else
                        gameNextMode = gameModeChanger[gameNextMode];

                    // сдвигаем время, чтобы следующий шаг выполнился сразу
                    playEndTime = System.currentTimeMillis() - periods[speed];
                    // Backdating the start by one period makes the next play() pass its gate at
                    // once. Example: with period 100 at time 5000 the start becomes 4900, and 5000
                    // - 4900 >= 100.
                    playStartTime = System.currentTimeMillis() - periods[speed];

                } else if (opening && controlSensorContact && controlSensorContactId == contactId) {
                    // Same commit as the index-0 branch, but it returns so no later sensor sees
                    // this release.
                    controlSensorContact = false;

                    // передаем код
                    gameModeTape.putLast(gameNextMode);

                    // переключить следующий игровой режим
                    if (gameNextMode == 3) {
                        boolean fixedPointsExist = gamePointsAmount > 0;
                        boolean pointsMore = highScore < (score + gamePointsAmount);
                        if (fixedPointsExist || pointsMore) {
                            gameNextMode = gameModeChanger[gameNextMode];
                        } else {
                            // засчитывать нечего - конец игры
                            gameNextMode = 5;
                        }
                    } else
                        gameNextMode = gameModeChanger[gameNextMode];

                    // сдвигаем время, чтобы следующий шаг выполнился сразу
                    playEndTime = System.currentTimeMillis() - periods[speed];
                    playStartTime = System.currentTimeMillis() - periods[speed];

                    return;
                }

                // сенсор паузы
                if (closing && !pauseSensorContact) {

                    pauseSensorContact = factory.checkArea(cx, cy, pauseSensorCs[0], pauseSensorCs[1], pauseSensorWidth, pauseSensorHeight);

                    if (pauseSensorContact) {
                        if (signals) {
                            // вибросигнал
                            vibrator.vibrate(vibroTime);
                        }

                        pauseSensorContactId = contactId;

                        // Pausing from mode 1 commits 2 on the press. The lock keeps the release
                        // of that same touch from committing the resume.
                        if (gameMode == 1) {

                            gameNextMode = 1;
                            gameModeTape.putLast(2);

                            // сдвигаем время, чтобы следующий шаг выполнился сразу
                            playEndTime = System.currentTimeMillis() - periods[speed];
                            playStartTime = System.currentTimeMillis() - periods[speed];

                            pauseSensorLocked = true;
                        }

                        return;
                    }


                } else if (opening && contactIndex == 0 && pauseSensorContact) {
                    pauseSensorContact = false;

                    // A locked release only unlocks; the next release of this sensor resumes.
                    if (pauseSensorLocked)
                        pauseSensorLocked = false;
                    else {
                        // Resume is committed on release, and only in mode 2.
                        if (gameMode == 2) {

                            // передаем код
                            gameModeTape.putLast(gameNextMode);

                            // переключить следующий игровой режим
                            gameNextMode = gameModeChanger[gameNextMode];

                            // сдвигаем время, чтобы следующий шаг выполнился сразу
                            playEndTime = System.currentTimeMillis() - periods[speed];
                            playStartTime = System.currentTimeMillis() - periods[speed];
                        }
                    }


                } else if (opening && pauseSensorContact && pauseSensorContactId == contactId) {
                    pauseSensorContact = false;

                    if (pauseSensorLocked)
                        pauseSensorLocked = false;
                    else {
                        if (gameMode == 2) {

                            // передаем код
                            gameModeTape.putLast(gameNextMode);

                            // переключить следующий игровой режим
                            gameNextMode = gameModeChanger[gameNextMode];

                            // сдвигаем время, чтобы следующий шаг выполнился сразу
                            playEndTime = System.currentTimeMillis() - periods[speed];
                            playStartTime = System.currentTimeMillis() - periods[speed];
                        }
                    }
                    return;

                }

                // сенсоры направлений (лепестки)
                if (closing) {

                    // The petal arrays must hold at least four entries, indices 0 to 3.
                    for (int i = 0; i <= 3; ++i) {
                        if (!controllerSwitchSensorsContacts[i] && factory.senseComplexFormArea(cx, cy, controllerSensorsPetalForms[i])) {
                            controllerSwitchSensorsContacts[i] = true;

                            if (signals) {
                                // вибросигнал
                                vibrator.vibrate(vibroTime);
                            }

                            controllerSwitchSensorsContactsIds[i] = contactId;


                            // записываем направление только в режимах 0 и 1
                            boolean inGame = (gameMode == 0 || gameMode == 1);

                            // лента направлений заполнена
                            boolean tapeFull = gameDirectActorTape.itemsAmount >= (gameActorLength - 1);

                            if (inGame && !tapeFull) {
                                // Codes alternate between the pair 2/3 and the pair 0/1. A petal
                                // from the same pair as the last code is ignored, though the touch
                                // still claims the petal and returns.
                                switch (gameActorController) {
                                    case 0:

                                        // закрепляем код в ленту управления
                                        if (i == 2 || i == 3) {
                                            gameDirectActorTape.putLast(i);
                                            gameActorController = 1;
                                        }
                                        break;

                                    case 1:

                                        // закрепляем код в ленту управления
                                        if (i == 0 || i == 1) {
                                            gameDirectActorTape.putLast(i);
                                            gameActorController = 0;
                                        }

                                        break;
                                }
                            }

                            return;
                        }

                    }


                } else if (opening) {
                    // An index-0 release clears every held petal and keeps going; an id match
                    // clears one petal and returns.
                    for (int i = 0; i <= 3; ++i) {
                        if (contactIndex == 0 && controllerSwitchSensorsContacts[i]) {
                            controllerSwitchSensorsContacts[i] = false;

                        } else if (controllerSwitchSensorsContacts[i] && controllerSwitchSensorsContactsIds[i] == contactId) {
                            controllerSwitchSensorsContacts[i] = false;

                            return;
                        }
                    }
                }


                // сенсор записи очков
                if (closing && !controllerRecordSensorContact) {
                    controllerRecordSensorContact = factory.checkArea(cx, cy, controllerRecordSensorCs[0], controllerRecordSensorCs[1], controllerRecordSensorWidth, controllerRecordSensorHeight);

                    if (controllerRecordSensorContact) {
                        if (signals) {
                            // вибросигнал
                            vibrator.vibrate(vibroTime);
                        }
                        controllerRecordSensorContactId = contactId;

                        boolean inGame = (gameMode == 0 || gameMode == 1);

                        // The fill runs before the end mark because the loop also covers position
                        // gameActorLength - 1 and would overwrite it.
                        if (inGame && gameRecordAvailable) {
                            // ставим очки на всю маску
                            for (int i = 0; i < gameActorLength; ++i) {
                                gamePointsMaskTape.set(0, i);
                            }

                            // отмечаем конец маски
                            gamePointsMaskTape.set(7, gameActorLength - 1);


                            // Pending points move into score and gamePoints and are then zeroed.
                            // With gameRecordAvailable cleared, a second press adds nothing until
                            // it is set again. Example: score 8 with amount 3 gives score 11 and
                            // gamePoints 3.
                            score += gamePointsAmount;

                            // показываем набранные очки
                            gamePointsVisible = true;

                            gamePointsVisibleCounter = 0;

                            gamePoints = gamePointsAmount;
                            gamePointsAmount = 0;
                            gameRecordAvailable = false;
                        }

                    }

                } else if (opening && contactIndex == 0 && controllerRecordSensorContact) {
                    controllerRecordSensorContact = false;
                } else if (opening && controllerRecordSensorContact && controllerRecordSensorContactId == contactId) {
                    controllerRecordSensorContact = false;
                }

            }

            /**
             * Обрабатывает касание в меню.
             */
            void menuRecord(Contact contact) {
                float cx = contact.x;
                float cy = contact.y;
                boolean closing = (contact.state == Contact.CLOSED);
                // Any state other than CLOSED counts as a release here.
                boolean opening = !closing;

                int contactId = contact.id;
                int contactIndex = contact.index;

                // сенсор скорости
                for (int i = 0; i <= 1; ++i) {
                    if (closing && !speedSwitchSensorsContacts[i]) {
                        speedSwitchSensorsContacts[i] = factory.checkArea(cx, cy, speedSwitchSensorsCs[i][0], speedSwitchSensorsCs[i][1], speedSwitchSensorsSize);

                        if (speedSwitchSensorsContacts[i]) {
                            // The sensor index is used directly as the speed index, so periods
                            // must have at least two entries.
                            speed = i;

                            // High scores are reloaded whenever the speed or the side changes.
                            loadScores();

                            // проигрываем обратную связь
                            if (signals) {
                                playSound(i == 0 ? optionSound : optionSpeedUpSound);
                            }

                            speedSwitchSensorsContactsIds[i] = contactId;
                            return;
                        }


                    } else if (opening && contactIndex == 0 && speedSwitchSensorsContacts[i]) {
                        speedSwitchSensorsContacts[i] = false;

                    } else if (opening && speedSwitchSensorsContacts[i] && speedSwitchSensorsContactsIds[i] == contactId) {
                        speedSwitchSensorsContacts[i] = false;
                        return;
                    }
                }

                // сенсор стороны управления
                if (closing && !anchorSwitchSensorContact) {
                    anchorSwitchSensorContact = factory.checkArea(cx, cy, anchorSwitchSensorCs[0], anchorSwitchSensorCs[1], anchorSwitchSensorSize);

                    if (anchorSwitchSensorContact) {
                        if (signals) {
                            // проигрываем обратную связь
                            playSound(optionSound);
                        }
                        // Toggles between the two valid sides, 2 and 3.
                        side = side == 2 ? 3 : 2;

                        loadScores();

                        anchorSwitchSensorContactId = contactId;

                        return;
                    }


                } else if (opening && contactIndex == 0 && anchorSwitchSensorContact) {
                    anchorSwitchSensorContact = false;

                } else if (opening && anchorSwitchSensorContact && anchorSwitchSensorContactId == contactId) {
                    anchorSwitchSensorContact = false;

                    return;
                }

                // сенсор вибро
                if (closing && !vibroSensorContact) {
                    vibroSensorContact = factory.checkArea(cx, cy, vibroSensorCs[0], vibroSensorCs[1], vibroSensorSize);

                    if (vibroSensorContact) {
                        // сигналы подаются только при включении
                        if (!signals) {
                            vibrator.vibrate(vibroTime);

                            // проигрываем обратную связь
                            playSound(optionSound);
                        }

                        // vibro and signals flip together, so they stay equal only if they start
                        // equal.
                        vibro = !vibro;
                        signals = !signals;

                        vibroSensorContactId = contactId;

                        return;
                    }

                } else if (opening && contactIndex == 0 && vibroSensorContact) {
                    vibroSensorContact = false;

                } else if (opening && vibroSensorContact && vibroSensorContactId == contactId) {
                    vibroSensorContact = false;
                    return;
                }

                // сенсор выхода
                if (closing && !terminateSensorContact) {
                    terminateSensorContact = factory.checkArea(cx, cy, terminateSensorCs[0], terminateSensorCs[1], terminateSensorSize);

                    if (terminateSensorContact) {
                        // проигрываем обратную связь
                        if (signals) {
                            playSound(exitSound);
                        }

                        terminateSensorContactId = contactId;
                        return;
                    }
                } else if (opening && contactIndex == 0 && terminateSensorContact) {
                    // The app closes on release, not on press. An index-0 release closes it even
                    // if a different touch pressed the sensor.
                    mainActivity.finish();

                    return;
                } else if (opening && terminateSensorContact && terminateSensorContactId == contactId) {
                    mainActivity.finish();
                    return;
                }

                // сенсор управления
                if (closing && !controlSensorContact) {

                    controlSensorContact = factory.checkArea(cx, cy, controlSensorCs[0], controlSensorCs[1], controlSensorSize);

                    if (controlSensorContact) {
                        // In the menu the control feedback sound is always controlSounds[0].
                        if (signals) {
                            // вибросигнал
                            vibrator.vibrate(vibroTime);

                            // проигрываем обратную связь
                            playSound(controlSounds[0]);
                        }

                        controlSensorContactId = contactId;
                        return;
                    }


                } else if (opening && contactIndex == 0 && controlSensorContact) {
                    // Setting channel 2 together with the backdated time makes the next play() run
                    // a game step at once. playback() then rebuilds the game forms because the
                    // channel differs.
                    controlSensorContact = false;

                    // переключаем канал на игру
                    channel = 2;

                    // передаем код
                    gameModeTape.putLast(gameNextMode);

                    // переключить следующий игровой режим
                    gameNextMode = gameModeChanger[gameNextMode];

                    // сдвигаем время, чтобы следующий шаг выполнился сразу
                    playEndTime = System.currentTimeMillis() - periods[speed];
                    playStartTime = System.currentTimeMillis() - periods[speed];


                    // отключаем рекламу
                    mainActivity.disableAd();

                } else if (opening && controlSensorContact && controlSensorContactId == contactId) {
                    controlSensorContact = false;

                    // переключаем канал на игру
                    channel = 2;

                    // передаем код
                    gameModeTape.putLast(gameNextMode);

                    // переключить следующий игровой режим
                    gameNextMode = gameModeChanger[gameNextMode];


                    // сдвигаем время, чтобы следующий шаг выполнился сразу
                    playEndTime = System.currentTimeMillis() - periods[speed];
                    playStartTime = System.currentTimeMillis() - periods[speed];


                    // отключаем рекламу
                    mainActivity.disableAd();

                    return;

                }

            }
        }
    }

}
