package com.apptimize;

class NodeTask extends Flags {
    final NodeProcessor owner;
    final TreeNode node;

    NodeTask(NodeProcessor owner, TreeNode node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        node.onError();
    }
}
