package com.jalverex.android.tapeplayer;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;


// The game surface view with its tape player game state, and small container classes
// for tapes, contacts and forms.
public class MainActivity extends AppCompatActivity {

    class MainSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

        SoundPool soundPool;
        SharedPreferences sharedPreferences;
        Random random;
        AudioManager audioManager;

        class Game {

            boolean play, record, playback;

            void enableRecord() {
                record=true;
            }

            void enablePlay() {
                play=true;
            }

            void enablePlayback() {
                playback=true;
            }

            void record() {
                if (record) {

                }
            }

            void playback() {
                if (playback) {

                }
            }

            void play() {
                if (play) {

                }
            }

            void load() {
            }
        }

        class TapePlayerGame extends Game {

            SoundPool soundPool;
            SharedPreferences sharedPreferences;
            Random random;

            AudioManager audioManager;
            ComplexForm[] controllerSensorsPetalForms;
            int side,gameSceneX,gameSceneY,gameSceneWidth,gameSceneHeight,gameSceneScale,gameRecordX,
                    gameRecordY,gameControlX,gameControlY,gameHighScoreX,gameHighScoreY,gameScoreX,gameScoreY,
                    gamePointsX,gamePointsY,gamePointX,gamePointY,gameDirectActorControllerX,gameDirectActorControllerY,
                    gamePauseX,gamePauseY,pauseSensorWidth,pauseSensorHeight,gameSceneFrameX,gameSceneFrameY,
                    gameSceneFrameWidth,gameSceneFrameHeight,sceneFrameThickness,pauseSensorCs[],pauseIndicatorCs[],
            sceneCs[],sceneWidth,sceneHeight,sceneFrameCs[],sceneFrameSizes[],
                    controllerSwitchSensorWidth,controllerSwitchSensorHeight,controlSensorCs[],
            gamePointsNotAvailableMask[][],controllerRecordSensorCs[],
                    controllerRecordSensorWidth,controllerRecordSensorHeight,controllerRecordIndicatorCs[],
                    controllerSwitchAnchorCs[],controllerSwitchIndicatorsCs[][],
                    controllerSwitchSensorsSizes[][],controllerSwitchSensorsCs[][],gameActorLength,portalSizes[][];
            int scoreDigitsCs[][],
                    highScoreDigitsCs[][],pointsDigitsCs[][],pointsIndicatorCs[];

            boolean controlSensorContact,controllerRecordSensorContact,pauseSensorContact,
                    controllerSwitchSensorsContacts[];
            Tape gameActorXTape,gameActorYTape,gamePointsAvailableXTape,
                    gamePointsAvailableYTape;
            float scale,frame,bevel;

            /**
             * Plays at the music stream's current volume as a fraction of its maximum, for example
             * 7 of 15 gives about 0.47. Priority is 1, there is no loop and the rate is normal.
             */
            void playSound(int sound) {
                float mediaVol=((float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/
                        (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                soundPool.play(sound,mediaVol,mediaVol,1,0,1f);
            }

            /**
             * A key that was never saved reads as 0.
             */
            int loadValue(String key) {
                int value=0;
                value=sharedPreferences.getInt(key, 0);
                return value;
            }

            void saveValue(int value,String key) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(key, value);
                // commit writes synchronously. Its success result is not checked.
                editor.commit();
            }




            /**
             * Picks a free scene cell for the next point. Cells covered by any of the first
             * gameActorLength actor positions are excluded. Actor coordinates must lie inside the
             * scene and each tape must hold at least gameActorLength items, because get returns
             * null past the end and the int cast would then throw.
             */
            void findNewPoint () {

                // The mask is indexed [x][y]. A value of 1 means the cell is free and 0 means the
                // actor occupies it.
                for(int i=0;i<gameSceneHeight;i++) {
                    for (int j = 0; j < gameSceneWidth; j++) gamePointsNotAvailableMask[j][i] = 1;
                }
                for(int i=0; i<gameActorLength; i++) {
                    int x=(int)gameActorXTape.get(i);
                    int y=(int)gameActorYTape.get(i);
                    gamePointsNotAvailableMask[x][y]=0;
                }

                // A single random guess is tried first, which is enough while the actor covers
                // little of the scene.
                gamePointX=random.nextInt(gameSceneWidth);
                gamePointY=random.nextInt(gameSceneHeight);

                // If the guess is blocked, fall back to listing every free cell so the choice
                // stays uniform and needs no retry loop.
                if(gamePointsNotAvailableMask[gamePointX][gamePointY]==1) return;

                Tape gamePointsAvailableXTape=this.gamePointsAvailableXTape;
                Tape gamePointsAvailableYTape=this.gamePointsAvailableYTape;

                // The tapes must hold at least gameSceneWidth*gameSceneHeight items, since putLast
                // refuses items once a tape is full.
                gamePointsAvailableXTape.clean();
                gamePointsAvailableYTape.clean();

                for(int i=0;i<gameSceneHeight;i++) {
                    for (int j = 0; j < gameSceneWidth; j++) {
                        if(gamePointsNotAvailableMask[j][i]==1) {
                            gamePointsAvailableXTape.putLast((int)j);
                            gamePointsAvailableYTape.putLast((int)i);
                        }
                    }
                }

                // At least one free cell must remain here, because Random.nextInt(0) throws
                // IllegalArgumentException.
                int amount=gamePointsAvailableXTape.itemsAmount;
                int node=random.nextInt(amount);
                gamePointX=(int)gamePointsAvailableXTape.get(node);
                gamePointY=(int)gamePointsAvailableYTape.get(node);
            }

            void introRecord (Contact contact)  {

            }

            /**
             * Lays out all control and indicator positions in grid units from the game*X/Y
             * anchors. It must run after those anchors and the arrays are set. It also clears
             * every sensor contact flag.
             */
            void initGameForms() {

                // Digit slots are two units apart, filled right to left: slot 0 sits at X+4 and
                // slot 2 at X.
                scoreDigitsCs[0][0]=gameScoreX+4;
                scoreDigitsCs[0][1]=gameScoreY;
                scoreDigitsCs[1][0]=gameScoreX+2;
                scoreDigitsCs[1][1]=gameScoreY;
                scoreDigitsCs[2][0]=gameScoreX;
                scoreDigitsCs[2][1]=gameScoreY;

                highScoreDigitsCs[0][0]=gameHighScoreX+4;
                highScoreDigitsCs[0][1]=gameHighScoreY;
                highScoreDigitsCs[1][0]=gameHighScoreX+2;
                highScoreDigitsCs[1][1]=gameHighScoreY;
                highScoreDigitsCs[2][0]=gameHighScoreX;
                highScoreDigitsCs[2][1]=gameHighScoreY;

                pointsIndicatorCs[0]=gamePointsX;
                pointsIndicatorCs[1]=gamePointsY;

                pointsDigitsCs[0][0]=gamePointsX+4;
                pointsDigitsCs[0][1]=gamePointsY;
                pointsDigitsCs[1][0]=gamePointsX+2;
                pointsDigitsCs[1][1]=gamePointsY;

                sceneCs[0]=gameSceneX;
                sceneCs[1]=gameSceneY;
                // Scene size in grid units is the cell count times gameSceneScale, for example 20
                // cells at scale 3 gives 60.
                sceneWidth=gameSceneWidth*gameSceneScale;
                sceneHeight=gameSceneHeight*gameSceneScale;

                pauseSensorCs[0]=gamePauseX;
                pauseSensorCs[1]=gamePauseY;
                pauseSensorWidth=gameSceneWidth*gameSceneScale;
                pauseSensorHeight=gameSceneHeight*gameSceneScale;
                // The pause indicator sits 3 units up from the bottom edge. On side 2 it is at the
                // left edge; otherwise it is 3 units in from the right.
                pauseIndicatorCs[0]=side!=2?gamePauseX+pauseSensorWidth-3:gamePauseX;
                pauseIndicatorCs[1]=gamePauseY+pauseSensorHeight-3;
                pauseSensorContact=false;

                sceneFrameCs[0]=gameSceneFrameX;
                sceneFrameCs[1]=gameSceneFrameY;

                sceneFrameSizes[0]=gameSceneFrameWidth;
                sceneFrameSizes[1]=gameSceneFrameHeight;
                // The two portal shapes are transposed: one is thickness by scale and the other is
                // scale by thickness.
                portalSizes[0][0]=sceneFrameThickness;
                portalSizes[0][1]=gameSceneScale;
                portalSizes[1][0]=gameSceneScale;
                portalSizes[1][1]=sceneFrameThickness;

                // Every side other than 2 shifts the direction controller 9 units to the right.
                // The switch sensors, record sensor and control sensor use the same kind of
                // side-dependent offset.
                controllerSwitchAnchorCs[0]=side==2?gameDirectActorControllerX+5:gameDirectActorControllerX+5+9;
                controllerSwitchAnchorCs[1]=gameDirectActorControllerY+5;

                // Sensors 0 and 1 are 7 wide and 5 high. Sensors 2 and 3 are the same shape
                // turned, 5 wide and 7 high.
                controllerSwitchSensorsSizes[0][0]=controllerSwitchSensorsSizes[1][0]=7;
                controllerSwitchSensorsSizes[0][1]=controllerSwitchSensorsSizes[1][1]=5;

                controllerSwitchSensorsSizes[2][0]=controllerSwitchSensorsSizes[3][0]=5;
                controllerSwitchSensorsSizes[2][1]=controllerSwitchSensorsSizes[3][1]=7;

                controllerSwitchSensorWidth=7;controllerSwitchSensorHeight=5;

                int gameDrMConFactor=side==2?0:9;
                int petalCsFactor=gameDrMConFactor==0?0:0;

                // Sensors 0 and 1 lie on a column at x+2, at y and y+6. Sensors 2 and 3 lie on a
                // row at y+2, at x and x+6.
                controllerSwitchSensorsCs[0][0]=gameDirectActorControllerX+2+gameDrMConFactor;
                controllerSwitchSensorsCs[0][1]=gameDirectActorControllerY;

                controllerSwitchSensorsCs[1][0]=gameDirectActorControllerX+2+gameDrMConFactor;
                controllerSwitchSensorsCs[1][1]=gameDirectActorControllerY+6;

                controllerSwitchSensorsCs[2][0]=gameDirectActorControllerX+0+gameDrMConFactor;
                controllerSwitchSensorsCs[2][1]=gameDirectActorControllerY+2;

                controllerSwitchSensorsCs[3][0]=gameDirectActorControllerX+6+gameDrMConFactor;
                controllerSwitchSensorsCs[3][1]=gameDirectActorControllerY+2;

                for(int i=0; i<4; i++) controllerSwitchSensorsContacts[i]=false;

                controllerSwitchIndicatorsCs[0][0]=controllerSwitchSensorsCs[0][0]+2;
                controllerSwitchIndicatorsCs[0][1]=controllerSwitchSensorsCs[0][1];

                controllerSwitchIndicatorsCs[1][0]=controllerSwitchSensorsCs[1][0]+2;
                controllerSwitchIndicatorsCs[1][1]=controllerSwitchSensorsCs[1][1]+2;

                controllerSwitchIndicatorsCs[2][0]=controllerSwitchSensorsCs[2][0];
                controllerSwitchIndicatorsCs[2][1]=controllerSwitchSensorsCs[2][1]+2;

                controllerSwitchIndicatorsCs[3][0]=controllerSwitchSensorsCs[3][0]+2;
                controllerSwitchIndicatorsCs[3][1]=controllerSwitchSensorsCs[3][1]+2;

                controllerSensorsPetalForms[0].setForm(controllerSwitchSensorsCs[0][0],gameDirectActorControllerY,
                        controllerSwitchSensorsSizes[0][0]+(2*petalCsFactor),
                        controllerSwitchSensorsSizes[0][1]+(2*petalCsFactor),scale);
                controllerSensorsPetalForms[1].setForm(controllerSwitchSensorsCs[1][0],gameDirectActorControllerY+6,
                        controllerSwitchSensorsSizes[1][0]+(2*petalCsFactor),
                        controllerSwitchSensorsSizes[1][1]+(2*petalCsFactor),scale);

                controllerSensorsPetalForms[2].setForm(controllerSwitchSensorsCs[2][0],gameDirectActorControllerY+2,
                        controllerSwitchSensorsSizes[2][0]+(2*petalCsFactor),
                        controllerSwitchSensorsSizes[2][1]+(2*petalCsFactor),scale);

                controllerSensorsPetalForms[3].setForm(controllerSwitchSensorsCs[3][0],gameDirectActorControllerY+2,
                        controllerSwitchSensorsSizes[3][0]+(2*petalCsFactor),
                        controllerSwitchSensorsSizes[3][1]+(2*petalCsFactor),scale);

                // init recomputes the pixel bounds from setForm's values, and makeMask sizes its
                // bitmap from those bounds, so this order must be kept.
                for(int i=0; i<4; i++) {
                    controllerSensorsPetalForms[i].setStyle(frame,1,bevel,2);
                    controllerSensorsPetalForms[i].init();
                    controllerSensorsPetalForms[i].makeMask();
                }

                controllerRecordSensorWidth=controllerRecordSensorHeight=5;

                controllerRecordSensorCs[0]=side==2?gameRecordX+3+9:gameRecordX+3;
                controllerRecordSensorCs[1]=gameRecordY+2;
                controllerRecordSensorContact=false;

                controllerRecordIndicatorCs[0]=side==2?gameRecordX+4+9:gameRecordX+4;
                controllerRecordIndicatorCs[1]=gameRecordY+3;

                controlSensorCs[0]=side==2?gameControlX+3+9:gameControlX+3+2;
                controlSensorCs[1]=gameControlY;
                controlSensorContact=false;


            }

            void loadBackground() {

            }

        }

    }

    /**
     * A fixed-capacity FIFO ring of contacts. At most AMOUNT_CONTACTS_MAX closed contacts can be
     * outstanding at once.
     */
    static class ContactsTape {

        static final int AMOUNT_CONTACTS_MAX=2;
        int closedContactsAmount;
        int contactsAmount=0;
        Contact [] contacts;
        private int firstContactIndex=0;
        private int nextContactIndex=0;

        ContactsTape(int tapeLength) {
            contacts=new Contact[tapeLength];
            closedContactsAmount=0;
        }

        boolean put(Contact contact) {
            if(contact==null) return false;
            boolean tapeRoom=contactsAmount<contacts.length;
            // A CLOSED contact may not take the last free slot. That slot is kept so a later
            // OPENED contact can still be queued.
            boolean toFillTape=((contactsAmount+1)==contacts.length)&(contact.state==Contact.CLOSED?true:false);
            if(!tapeRoom|toFillTape) return false;
            contacts[nextContactIndex]=contact;
            nextContactIndex++;
            contactsAmount++;
            if(nextContactIndex>=contacts.length) nextContactIndex=0;
            return true;
        }

        Contact take() {
            if(contactsAmount<=0) return null;
            Contact contact=contacts[firstContactIndex];
            // Clearing the slot drops the reference held by the ring.
            contacts[firstContactIndex]=null;
            firstContactIndex++;
            contactsAmount--;
            if(firstContactIndex>=contacts.length) firstContactIndex=0;
            return contact;
        }

        boolean putClosedContact(float x,float y,int id) {
            if(((closedContactsAmount+1)>AMOUNT_CONTACTS_MAX)) return false;
            // Closed contacts are numbered 0 and 1 in the order they arrive.
            int index=closedContactsAmount++;
            return put(new Contact(x,y,index,id,Contact.CLOSED));
        }

        boolean putOpenedContact(float x,float y,int id) {
            // An opened contact reuses the index of the most recent closed one, stack-like. After
            // two closes, the next open gets index 1.
            if(((closedContactsAmount-1)<0)) return false;
            closedContactsAmount--;
            int index=closedContactsAmount;
            return put(new Contact(x,y,index,id,Contact.OPENED));
        }

        /**
         * Only the closed count is reset. Queued contacts stay in the ring.
         */
        void resetIndexes() {
            closedContactsAmount=0;
        }

    }

    /**
     * A fixed-capacity double-ended ring buffer. Nulls are never stored, so a null return always
     * means empty or out of range.
     */
    static class Tape {

        Object[] items;
        private int firstItemIndex=0;
        private int nextItemIndex=0;
        int itemsAmount=0;

        Tape(int tapeLength) {
            items=new Object[tapeLength];
            itemsAmount=0;
        }

        boolean putFirst(Object object) {

            if(object==null) return false;

            boolean tapeRoom=itemsAmount+1<=items.length;

            if(!tapeRoom) return false;

            // The head moves back one slot, wrapping from 0 to the array end, before the item is
            // stored.
            firstItemIndex--;
            itemsAmount++;
            if(firstItemIndex<0) firstItemIndex=items.length-1;
            items[firstItemIndex]=object;

            return true;
        }

        boolean putLast(Object object) {

            if(object==null) return false;
            boolean tapeRoom=itemsAmount+1<=items.length;

            if(!tapeRoom) return false;

            items[nextItemIndex]=object;
            nextItemIndex++;
            itemsAmount++;
            if(nextItemIndex>=items.length) nextItemIndex=0;

            return true;
        }

        Object takeFirst() {
            if(itemsAmount<=0) return null;
            Object object=items[firstItemIndex];
            items[firstItemIndex]=null;
            itemsAmount--;
            firstItemIndex++;
            if(firstItemIndex>=items.length) firstItemIndex=0;
            return object;
        }

        Object takeLast() {
            if(itemsAmount<=0) return null;
            itemsAmount--;
            // nextItemIndex points one past the tail, so it steps back first to reach the last
            // item.
            nextItemIndex--;
            if(nextItemIndex<0) {
                nextItemIndex=items.length-1;
            }
            Object object=items[nextItemIndex];
            items[nextItemIndex]=null;
            return object;
        }

        Object get(int index) {
            if(!(itemsAmount>0)) return null;
            if(!(index<itemsAmount)) return null;
            // The index is counted from the head and wraps once. For example, with capacity 8,
            // head 6 and index 3, the slot is 1.
            int itemIndex=firstItemIndex+index;
            if(itemIndex>=items.length) itemIndex=itemIndex-items.length;
            return items[itemIndex];
        }

        boolean set(Object object,int index) {
            if(object==null) return false;
            if(!(itemsAmount>0)) return false;
            if(!(index<itemsAmount)) return false;
            int itemIndex=firstItemIndex+index;
            if(itemIndex>=items.length) itemIndex=itemIndex-items.length;
            items[itemIndex]=object;
            return true;
        }

        boolean isFull() {
            return itemsAmount==items.length;
        }

        boolean isClear() {
            return itemsAmount==0;
        }

        void clean() {
            itemsAmount=0;
            firstItemIndex=0;
            nextItemIndex=0;
            // A fresh array of the same capacity replaces the old one, so earlier slots are no
            // longer referenced.
            items=new Object[items.length];
        }
    }

    static class ComplexForm extends Form {

        static final int X=0,Y=1;

        float[][] points=null;
        int pointsAmount=0;

        float frame,bevel,frameScale,bevelScale;

        Bitmap mask=null;

        float realX=0f,realY=0f,realWidth=0f,realHeight=0f,scale=0f;

        ComplexForm(int pointsAmount) {
            super();
            this.pointsAmount=pointsAmount;
        }

        /**
         * Real values are grid units times scale. For example, width 7 at scale 3.5 gives 24.5
         * pixels.
         */
        ComplexForm(int x,int y,int width,int height,float scale) {
            super(x,y,width,height);
            this.scale=scale;
            this.realX=x*scale;
            this.realY=y*scale;
            this.realWidth=width*scale;
            this.realHeight=height*scale;
        }

        void setForm(int x,int y,int width,int height,float scale) {
            this.x=x;
            this.y=y;
            this.width=width;
            this.height=height;
            this.scale=scale;
            this.realX=x*scale;
            this.realY=y*scale;
            this.realWidth=width*scale;
            this.realHeight=height*scale;
        }

        void setStyle(float frame,float frameScale,float bevel,float bevelScale) {
            this.frame=frame;
            this.frameScale=frameScale;
            this.bevel=bevel;
            this.bevelScale=bevelScale;
        }

        void init() {
            this.realX=x*scale;
            this.realY=y*scale;
            this.realWidth=width*scale;
            this.realHeight=height*scale;
        }

        void makeMask () {
            // Pixel sizes are truncated, so 24.5 becomes a 24-pixel-wide bitmap. A size below 1
            // makes createBitmap throw.
            mask=Bitmap.createBitmap((int)realWidth,(int)realHeight, Bitmap.Config.ARGB_8888);
            mask.eraseColor(Color.TRANSPARENT);
            Path path = new Path();
            path.reset();
            // The outline runs through the first pointsAmount points and is closed back to the
            // start. Everything inside is filled opaque black on a transparent background.
            path.moveTo(points[0][ComplexForm.X],points[0][ComplexForm.Y]);
            for(int i=1; i<pointsAmount; i++) {
                path.lineTo(points[i][ComplexForm.X],points[i][ComplexForm.Y]);
            }
            path.close();
            Canvas canvas = new Canvas(mask);
            Paint paint=new Paint();
            paint.setColor(Color.BLACK);
            canvas.drawPath(path,paint);
        }

    }

    static class Form {

        int x,y,width,height;

        Form() {
            x=y=width=height=0;
        }

        Form(int x,int y,int width,int height) {
            this.x=x;
            this.y=y;
            this.width=width;
            this.height=height;
        }

    }

    static class Contact {

        static final int CLOSED=0,OPENED=1;
        float x,y;
        int index,id,state;

        /**
         * This constructor leaves index and id at 0.
         */
        public Contact(float x, float y, int state) {
            this.x=x;
            this.y=y;
            this.state=state;
        }

        public Contact(float x, float y, int index, int id, int state) {
            this.x=x;
            this.y=y;
            this.index=index;
            this.id=id;
            this.state=state;
        }


    }


}
