package com.alrafen.model.checklist.response;

/**
 * An answer the server sent back as invalid or to confirm, with its message.
 */
public class AnswerSubmission {

    private String answer;
    private String message;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
