/*
 * Bean for the parameters a game passes in at start-up, with a nested immutable FeatureSwitch.
 */
package cn.uc.gamesdk.lib.common;

/**
 * 游戏初始化时传入的参数
 */
public class GameParams {

    private String cpId;
    private int gameId;
    private String serverId;
    /**
     * Defaults to allowing account switching, so getFeatureSwitch returns non-null unless
     * setFeatureSwitch is given null.
     */
    private FeatureSwitch featureSwitch = new FeatureSwitch(true);

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public FeatureSwitch getFeatureSwitch() {
        return featureSwitch;
    }

    public void setFeatureSwitch(FeatureSwitch featureSwitch) {
        this.featureSwitch = featureSwitch;
    }

    /**
     * 游戏可开关的功能
     */
    public static class FeatureSwitch {

        /**
         * Final, so changing the switch means replacing the whole FeatureSwitch object.
         */
        private final boolean enableUserChange;

        public FeatureSwitch(boolean enableUserChange) {
            this.enableUserChange = enableUserChange;
        }

        /** 是否允许切换账号 */
        public boolean isEnableUserChange() {
            return enableUserChange;
        }
    }
}
